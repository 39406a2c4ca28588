/*
 * Plain mutable holder for one update notice: a URL, a force-update flag, release and publish
 * version strings, a release date string and an app name. Nothing is parsed or compared here;
 * every value is stored and returned exactly as it was set.
 */
package com.peldevio.safetymanagement.model;

public class UpdateInfo {

    private String Url;
    /**
     * Starts false, so the update counts as optional until setForceUpdate(true) is called.
     */
    private boolean ForceUpdate = false;
    private String ReleaseVersion;
    private String ReleaseDate;
    private String AppName;
    private String PublishVersion;

    public String getReleaseVersion() {
        return ReleaseVersion;
    }

    public void setReleaseVersion(String ReleaseVersion) {
        this.ReleaseVersion = ReleaseVersion;
    }

    public String getPublishVersion() {
        return PublishVersion;
    }

    public void setPublishVersion(String PublishVersion) {
        this.PublishVersion = PublishVersion;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String AppName) {
        this.AppName = AppName;
    }

    public String getReleaseDate() {
        return ReleaseDate;
    }

    public void setReleaseDate(String ReleaseDate) {
        this.ReleaseDate = ReleaseDate;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public boolean isForceUpdate() {
        return ForceUpdate;
    }

    public void setForceUpdate(boolean ForceUpdate) {
        this.ForceUpdate = ForceUpdate;
    }
}
