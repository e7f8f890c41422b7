/*
 * Declares an empty class that holds no fields or methods.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

public class AppRater {
}
