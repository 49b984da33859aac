/*
 * Hosts a PlayerInfoFragment for one player, given by name pn and zone index. The start overloads
 * build their intent through generateIntent, which stores both values as extras. onCreate hands
 * those extras to the fragment as its arguments. When recreated from saved state, it reuses the
 * fragment the FragmentManager restored rather than adding a second one. Without extras it
 * finishes at once.
 */
package com.dalritra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalritra.R;

public class PlayerInfoActivity extends BaseFragmentActivity {

    private PlayerInfoFragment playerInfoFragment;

    public static void start(Context context, String pn, int zone) {
        Intent intent = generateIntent(context, pn, zone);
        context.startActivity(intent);
    }

    /**
     * Launches for a result, so the caller must be a BaseFragmentActivity able to receive it under
     * requestCode.
     */
    public static void start(BaseFragmentActivity context, String pn, int zone, int requestCode) {
        Intent intent = generateIntent(context, pn, zone);
        context.startActivityForResult(intent, requestCode);
    }

    public static Intent generateIntent(Context context, String pn, int zone) {
        Intent intent = new Intent(context, PlayerInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("pn", pn);
        bundle.putInt("zone", zone);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_info);
        // After recreation the FragmentManager has already restored the fragment; adding another
        // would stack two in the container.
        if (savedInstanceState != null) {
            playerInfoFragment = (PlayerInfoFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }else {
            if (getIntent() != null && getIntent().getExtras() != null) {
                playerInfoFragment = PlayerInfoFragment.newInstance(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, playerInfoFragment)
                        .commit();
            } else {
                finish();
                // Returning stops onCreate from going on once finish has been requested.
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
