/*
 * Gives the endpoints as path endings, so a URL with any prefix before them, such as the tests'
 * /api, still matches.
 */
package app.remote;

/**
 * Path suffixes of the endpoints whose responses ApiClient keeps.
 */
public class ApiEndpoints {
    public static final String IDENTIFY = "/identify";
    public static final String COOKIE_SYNC = "/cookie/sync";
    public static final String MEMBER_ACTION = "/member/action";
}
