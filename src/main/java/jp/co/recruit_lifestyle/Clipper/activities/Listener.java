/*
 * Callback interface whose single method receives a name string.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

public interface Listener {

    public void nameToChnge(String name);
}
