/*
 * A settings screen lets the user pick swipe or scroll reading, a swipe direction, and English or
 * Spanish. The choices are stored under the keys type_scroll, direction and language in the
 * private userData preferences. onCreate first restores the radio buttons from those stored
 * values. It then wires the save button, which writes the choice and returns to MainActivity, and
 * a listener that shows the direction group only while the checked mode button is labelled as
 * swipe.
 */
package com.zalbenor.mangamania.mangareader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zalbenor.mangamania.mangareader.activity.MainActivity;

public class ScrollSetting extends Activity{

    /**
     * Set in onCreate and read again inside the save handler.
     */
    SharedPreferences prefs;
    /**
     * One editor collects every put from the save handler; nothing reaches storage until one of
     * its commit calls runs.
     */
    SharedPreferences.Editor editor;

    RadioGroup swipechoice, direction, language;
    Button save;
    RadioButton swipe, scroll, ltr, rtl, en, es;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scroll_setting);

        if (getActionBar() != null)
            getActionBar().hide();

        // PagesOfflineActivity opens the same userData file to read the language key, so the file
        // name and key names must stay in step with it.
        prefs = getSharedPreferences("userData", Context.MODE_PRIVATE);
        editor = prefs.edit();

        swipechoice = (RadioGroup) findViewById(R.id.swipechoice);
        direction = (RadioGroup) findViewById(R.id.direction);
        language = (RadioGroup) findViewById(R.id.language);
        save = (Button) findViewById(R.id.save);
        swipe = (RadioButton) findViewById(R.id.swipe);
        scroll = (RadioButton) findViewById(R.id.scroll);
        ltr = (RadioButton) findViewById(R.id.ltr);
        rtl = (RadioButton) findViewById(R.id.rtl);
        en = (RadioButton) findViewById(R.id.en);
        es = (RadioButton) findViewById(R.id.es);

        // Stored mode and direction values are resource strings, so they are compared
        // case-insensitively with the current-locale strings; an empty or unknown value leaves
        // both mode buttons unchecked.
        if (prefs.getString("type_scroll","").equalsIgnoreCase(getString(R.string.scroll))) {
            scroll.setChecked(true);
        } else
            if (prefs.getString("type_scroll","").equalsIgnoreCase(getString(R.string.swipe))) {
                swipe.setChecked(true);
                // A direction is restored only in swipe mode; scroll mode stores an empty
                // direction, which matches neither branch.
                if (prefs.getString("direction","").equalsIgnoreCase(getString(R.string.left_to_right))){
                    ltr.setChecked(true);
                } else
                    if (prefs.getString("direction", "").equalsIgnoreCase(getString(R.string.right_to_left))){
                        rtl.setChecked(true);
                    }
            }

        // Any value other than es, including the empty default on a first run, checks English.
        if (prefs.getString("language","").equalsIgnoreCase("es")){
            es.setChecked(true);
        } else {
            en.setChecked(true);
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When nothing is checked, getCheckedRadioButtonId gives -1 (View.NO_ID) and
                // findViewById returns null for it, which the null checks below rely on.
                int selectedId = swipechoice.getCheckedRadioButtonId();
                RadioButton btn = (RadioButton) swipechoice.findViewById(selectedId);

                int selectedDirectionId = direction.getCheckedRadioButtonId();
                RadioButton directionBtn = (RadioButton) direction.findViewById(selectedDirectionId);

                // The language is put first, but it only reaches storage through one of the commit
                // calls below; the paths that show the select_option toast do not commit.
                if (es.isChecked()){
                    editor.putString("language", "es");
                } else {
                    editor.putString("language", "en");
                }

                // The mode is decided by the checked button's label, not its id, so any label
                // other than R.string.swipe (ignoring case) is saved as scroll.
                if (btn == null) {
                    Toast.makeText(ScrollSetting.this, R.string.select_option, Toast.LENGTH_SHORT).show();
                } else if (((String) btn.getText()).equalsIgnoreCase(getString(R.string.swipe))) {

                    // Swipe needs a direction; with none checked the toast asks again and nothing
                    // is saved.
                    if (directionBtn == null) {
                        Toast.makeText(ScrollSetting.this, R.string.select_option, Toast.LENGTH_SHORT).show();
                    } else {

                        // Only the ltr button maps to left_to_right, whatever its label's language.
                        // The other checked button stores right_to_left.
                        if (selectedDirectionId == R.id.ltr) {
                            editor.putString("type_scroll", getString(R.string.swipe));
                            editor.putString("direction", getString(R.string.left_to_right));
                        } else {
                            editor.putString("type_scroll", getString(R.string.swipe));
                            editor.putString("direction", getString(R.string.right_to_left));
                        }
                        // commit writes synchronously before MainActivity starts, so the next
                        // screen reads the new values; finish removes this screen from the back
                        // stack.
                        editor.commit();
                        Toast.makeText(ScrollSetting.this, R.string.p_updated, Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(ScrollSetting.this, MainActivity.class));
                        finish();
                    }
                } else {
                    editor.putString("type_scroll", getString(R.string.scroll));
                    // Scroll mode clears the direction to an empty string, so onCreate restores no
                    // direction button next time.
                    editor.putString("direction", "");
                    editor.commit();
                    Toast.makeText(ScrollSetting.this, R.string.p_updated, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ScrollSetting.this, MainActivity.class));
                    finish();
                }

            }
        });

        // Sets the direction group's first visibility from the state restored above, because the
        // listener is attached later and does not fire for those setChecked calls.
        int selectedId = swipechoice.getCheckedRadioButtonId();
        RadioButton btn = (RadioButton) swipechoice.findViewById(selectedId);

        if (btn == null) {
            direction.setVisibility(View.GONE);
        } else {
            if (((String) btn.getText()).equalsIgnoreCase(getString(R.string.swipe))) {
                direction.setVisibility(View.VISIBLE);
            } else {
                direction.setVisibility(View.GONE);
            }
        }

        swipechoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // Reads the checked id again instead of using i, then applies the same label test
                // as the save handler to show or hide the direction group.
                int selectedId = swipechoice.getCheckedRadioButtonId();
                RadioButton btn = (RadioButton) swipechoice.findViewById(selectedId);

                if (btn == null) {
                    direction.setVisibility(View.GONE);
                } else {
                    if (((String) btn.getText()).equalsIgnoreCase(getString(R.string.swipe))) {
                        direction.setVisibility(View.VISIBLE);
                    } else {
                        direction.setVisibility(View.GONE);
                    }
                }
            }
        });

    }
}
