package app.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import c.b.k.e_2;

import com.velvedex.android.timeapplock.R;

public abstract class SingleFragmentActivity extends e_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        c.n.d.r fm = m();


        //get the fragment managed by the activity
        Fragment fragment = fm.H(R.id.fragment_container);


        /*
        Create and commit a fragment transaction to add the fragment
         to the activity's fragment list
        */
        if(fragment == null){
            fragment = createFragment();
            c.n.d.a transaction = new c.n.d.a(fm);
            transaction.h(R.id.fragment_container,fragment,null,1);
            transaction.e();
        }
    }
    public abstract Fragment createFragment();
}
