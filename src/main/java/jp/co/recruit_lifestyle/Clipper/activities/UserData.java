/*
 * Serializable holder for one stored clip's name, id, path, size, duration and image fields, all
 * kept as strings.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

import java.io.Serializable;

public class UserData implements Serializable
{
    public String name;
    public String id;
    public String path;
    public String size;
    public String duration;
    public String image_id ;
    public String image_name ;
}
