/*
 * Shows an HTML result kept in SharedData under a title from the "title" intent extra, loading
 * embedded images through URLImageParser. Pressing back clears that stored result before
 * finishing.
 */
package com.nortazo;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.nortazo.classes.SharedData;
import com.nortazo.classes.URLImageParser;
import com.nortazo.classes.Utils;

public class HtmlTextViewer extends Activity {

    public TextView centerTitle,content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.description_view);
        initViews();
        initData();

    }

    private void initViews(){
        centerTitle = findViewById(com.nortazo.careermaker.R.id.center_text2);
        content = findViewById(R.id.tvContent);

    }
    private void initData(){
        String title= getIntent().getStringExtra("title");
        String html=SharedData.getExpResult();
        // When there is no result, the screen stays open with its title and content unset, and
        // only a toast shows.
        if(html==null || html.isEmpty()){
            Toast.makeText(this, "No result available", Toast.LENGTH_SHORT).show();
            return;
        }
        centerTitle.setText(title);
        // The parser gets the content view, so images it loads are drawn into that TextView.
        URLImageParser urlImageParser = new URLImageParser(content,this);
        // Trailing blank lines from the HTML conversion are trimmed before display.
        content.setText(Utils.removeTrailingWhiteLines(Html.fromHtml(html,urlImageParser,null)));
    }

    @Override
    public void onBackPressed() {
        // Clears the shared result first, so opening this screen again without a new result shows
        // the "No result available" toast.
        SharedData.clearExpResult();
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
}
