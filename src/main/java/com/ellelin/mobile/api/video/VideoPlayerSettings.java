package com.ellelin.mobile.api.video;

/**
 * What to play and how: the video's URI and source kind, whether the player closes itself at the
 * end, and which buttons it shows.
 */
public class VideoPlayerSettings {
    private final String uri;
    private final Source source;
    private final boolean autoClose;
    private final boolean showCloseButton;
    private final boolean showMuteButton;

    public VideoPlayerSettings(String uri, Source source, boolean autoClose, boolean showCloseButton, boolean showMuteButton) {
        this.uri = uri;
        this.source = source;
        this.autoClose = autoClose;
        this.showCloseButton = showCloseButton;
        this.showMuteButton = showMuteButton;
    }

    public String getUri() {
        return uri;
    }

    public Source getSource() {
        return source;
    }

    public boolean getAutoClose() {
        return autoClose;
    }

    public boolean getShowCloseButton() {
        return showCloseButton;
    }

    public boolean getShowMuteButton() {
        return showMuteButton;
    }
}
