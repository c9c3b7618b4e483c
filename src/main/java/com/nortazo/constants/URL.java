package com.nortazo.constants;

/**
 * Base urls of the back end. The host (ending with "/") comes from the system property
 * "nortazo.server" (default http://127.0.0.1:8080/) and is read on every call, so a test can
 * point the app at a server started on any port before it makes a request.
 */
public enum URL {

    BASEURL("api/"),
    BASEURL_HOME("home/"),
    BASEURL_CAREER_QUERY("career/"),
    BASEURL_EDU_DISCUSSION("edu/"),
    BASEURL_HOME_PAYTM("paytm/"),
    S3_BASE_URL("s3/"),
    S3_DISCUSSION_URL("s3/discussion/");

    private final String path;

    URL(String path) {
        this.path = path;
    }

    public String getUrl() {
        return System.getProperty("nortazo.server", "http://127.0.0.1:8080/") + path;
    }
}
