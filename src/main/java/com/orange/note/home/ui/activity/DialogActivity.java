/*
 * A dialog-style screen opened through the /home/dialog route. It shows a title and message passed
 * in as route extras; cancel simply closes it, while confirm opens the VIP web page from config
 * and then closes.
 */
package com.orange.note.home.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.BaseApp;
import com.orange.note.common.AppConfig;
import com.orange.note.home.R;

@Route(path = "/home/dialog")
public class DialogActivity extends Activity implements View.OnClickListener {

    @Autowired(name = "title")
    String title;

    @Autowired(name = "message")
    String message;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_dialog);
        // Injection must run before initViews reads title and message, or both would still be
        // null.
        ARouter.getInstance().inject(this);
        initViews();
    }

    private void initViews(){
        TextView titleText = findViewById(R.id.title);
        TextView messageText = findViewById(R.id.message);
        TextView confirmText = findViewById(R.id.confirm);
        ((TextView)findViewById(R.id.cancel)).setOnClickListener(this);
        confirmText.setOnClickListener(this);

        messageText.setText(message);
        // An empty title leaves the layout's own title text in place.
        if(!TextUtils.isEmpty(title)){
            titleText.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.cancel){
            finish();
        }else if(id == R.id.confirm){
            // The page URL comes from the stored VIP_URL config, and its title comes from the
            // common_vip string.
            String url = AppConfig.getString(AppConfig.VIP_URL);
            ARouter.getInstance().build("/home/home_web")
                    .withString("title", BaseApp.get().getString(R.string.common_vip))
                    .withString("url", url)
                    .navigation();
            // Closing after navigating keeps this dialog from remaining under the web page.
            finish();
        }
    }
}
