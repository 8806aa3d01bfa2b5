/*
 * Process-wide record of the logged-in user. parse and parseLogout both store the answer's code
 * and message. Only parse with code 10001 fills the user id, email, nickname and token. clear
 * resets every field to its default.
 */
package cn.com.selrilio.busexam.data;

import org.json.JSONObject;

/**
 * The logged-in user, filled from the server's answers.
 */
public class UserSession {
    private static UserSession instance = null;
    public int code;
    public int userId;
    public String nickname;
    public String email;
    public String token;
    private String message;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public void clear() {
        code = 0;
        userId = 0;
        nickname = null;
        email = null;
        token = null;
        message = null;
    }

    /**
     * Fills the fields from a login answer; true when code is 10001.
     */
    public boolean parse(JSONObject json) {
        code = json.optInt("code");
        message = json.optString("message");
        // A refusal returns before the user fields, so they keep their earlier values.
        if (code != 10001) {
            return false;
        }
        userId = json.optInt("user_id");
        email = json.optString("email");
        nickname = json.optString("nickname");
        token = json.optString("token");
        return true;
    }

    /**
     * Same as parse, so a success also overwrites the session.
     */
    public boolean isSuccess(JSONObject json) {
        return parse(json);
    }

    public boolean parseLogout(JSONObject json) {
        code = json.optInt("code");
        message = json.optString("message");
        // Leaves the user fields set; callers clear them separately.
        return code == 10001;
    }

    public String getMessage() {
        return message;
    }
}
