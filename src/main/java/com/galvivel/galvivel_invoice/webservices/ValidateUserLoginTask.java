package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

import org.json.JSONObject;

/** Checks execute(userId, password) and hands {name, role} to updateUserUserSharedPreference. */
public class ValidateUserLoginTask extends WebServiceTask {
    public ValidateUserLoginTask(Activity activity) {
        super(activity, "POST", "login", "updateUserUserSharedPreference");
    }

    @Override
    protected Object call(Object... params) throws Exception {
        JSONObject login = new JSONObject();
        login.put("user_id", params[0]);
        login.put("password", params[1]);
        JSONObject user = new JSONObject(request("POST", "login", login));
        return new String[]{user.getString("user_name"), user.getString("user_role")};
    }
}
