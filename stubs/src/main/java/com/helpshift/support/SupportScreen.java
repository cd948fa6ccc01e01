package com.helpshift.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The Helpshift stand-in's own screen (no Helpshift class): it shows which screen was asked for
 * ("conversation", "faqs" or "push"), what that call was given (extra "given", a map) and what
 * Core and Support were given before (one extra each: app_id, domain, user_id, language,
 * device_token, ...).
 */
public class SupportScreen extends Activity {

    private static final Bundle kept = new Bundle();

    /** Keeps a value Helpshift was given, for the screens opened later. */
    public static synchronized void keep(String key, String value) {
        kept.putString(key, value);
    }

    /** Opens the screen from the given context, and prints what it shows. */
    public static synchronized void show(Context context, String screen, Map<String, Object> given) {
        Intent intent = new Intent(context, SupportScreen.class);
        intent.putExtras(kept);
        intent.putExtra("screen", screen);
        intent.putExtra("given", new HashMap<String, Object>(given));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        System.out.println("[Helpshift] " + screen + " " + given + " " + kept);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        Bundle extras = getIntent().getExtras();
        StringBuilder shown = new StringBuilder();
        for (String key : extras.keySet()) {
            shown.append(key).append(": ").append(extras.get(key)).append('\n');
        }
        text.setText(shown);
        setContentView(text);
    }
}
