/*
 * A plain holder for one promo app's name, link and icon link. It is filled through setters, and
 * its package-private fields start as null.
 */
package model;

/**
 * One promo app of the config's data array.
 */
public class AppInfo {

    String name, link, iconLink;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public String getIconLink() {
        return iconLink;
    }
    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }
}
