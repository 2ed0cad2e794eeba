package app.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.velvedex.android.timeapplock.R;

public abstract class FragmentHostActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        FragmentManager fm = getSupportFragmentManager();


        //get the fragment managed by the activity
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);


        /*
        Create and commit a fragment transaction to add the fragment
         to the activity's fragment list
        */
        if(fragment == null){
            fragment = createFragment();
            fm.beginTransaction().add(R.id.fragment_container,fragment).commit();
        }
    }
    public abstract Fragment createFragment();
}
