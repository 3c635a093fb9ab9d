/*
 * Plain holder for one listed app: its name, link and icon link, filled through setters and read
 * back through getters.
 */
package creative.tech.videoeditor.splash.parser;

public class AppInfo {

    private String name;
    private String link;
    private String icon;

    public void setName(String name) {
        this.name = name;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    // The icon link, as set by setIcon.
    public String getImageUrl() {
        return icon;
    }

}
