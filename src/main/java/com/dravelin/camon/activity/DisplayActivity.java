/*
 * Shows the text passed under IntentKey.DISPLAY_TEXT in one TextView. BaseActivity's ordering
 * makes onInitData read the extra before onCreateView sets it on the view.
 */
package com.dravelin.camon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dravelin.camon.Camon.IntentKey;
import com.dravelin.camon.R;

public class DisplayActivity extends BaseActivity
{
    private String displayText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);
    }

    @Override
    public void onInitData()
    {
        Intent intent = getIntent();
        if(intent != null)
        {
            String tempText = intent.getStringExtra(IntentKey.DISPLAY_TEXT);
            // When the extra is missing, displayText stays null, and TextView.setText(null) shows
            // empty text.
            if(tempText != null)
            {
                displayText = tempText;
            }
        }
    }

    @Override
    public void onCreateView()
    {
        TextView textView = (TextView) findViewById(R.id.display_text);
        textView.setText(displayText);

    }
}
