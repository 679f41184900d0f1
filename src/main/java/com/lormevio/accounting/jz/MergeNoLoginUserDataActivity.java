/*
 * Shows the merge screen and runs the merge for JZApp's current user when btn_merge is tapped. It
 * closes itself once a MergeNoLoginUserDataEvent arrives on JZApp's bus. It is registered on the
 * bus only between onCreate and onDestroy.
 */
package com.lormevio.accounting.jz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lormevio.accounting.events.MergeNoLoginUserDataEvent;
import com.lormevio.accounting.sync.UserAccountMergeHelper;
import com.lormevio.accounting.tinker.app.R;

import org.greenrobot.eventbus.Subscribe;

/** Offers to merge the data recorded on this device before login into the account. */
public class MergeNoLoginUserDataActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_no_login_user_data);
        findViewById(R.id.btn_merge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the user who is current at click time, not at screen creation. The tests
                // show the merge refusing a user who is unregistered or no longer current.
                new UserAccountMergeHelper(MergeNoLoginUserDataActivity.this)
                        .mergeNoLoginUserData(JZApp.getCurrentUser());
            }
        });
        // EventBus rejects a subscriber class without a @Subscribe method, so registration depends
        // on the handler below.
        JZApp.getEBus().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the bus from holding and calling into a
        // destroyed activity.
        JZApp.getEBus().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMergeNoLoginUserData(MergeNoLoginUserDataEvent event) {
        // Both outcomes close the screen; only the toast text differs.
        Toast.makeText(this, event.isSuccess() ? R.string.merge_done : R.string.merge_failed,
                Toast.LENGTH_SHORT).show();
        finish();
    }
}
