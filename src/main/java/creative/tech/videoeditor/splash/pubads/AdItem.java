/*
 * Holds one ad's name, description, store link, icon address and full banner address as filled by
 * parseAds; the shown code only writes these fields.
 */
package creative.tech.videoeditor.splash.pubads;

public class AdItem {

    private String name;
    private String description;
    private String link;
    private String icon;
    private String banner;

    public void setName(String name) {

        this.name = name;
    }

    public void setDescription(String description) {

        this.description = description;
    }

    public void setLink(String link) {

        this.link = link;

    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setBanner(String banner) {

        this.banner = banner;
    }

}
