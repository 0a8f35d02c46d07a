package app.branch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.BaseFragment;

public class LayoutFragment extends BaseFragment {

    public LayoutFragment(){

    }

    @Override
    public View C1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_details, container, false);


        return rootView;
    }

    @Override
    public void T1() {
        super.T1();
    }

    @Override
    public void O1() {
        super.O1();
    }

    @Override
    public void s1(Bundle savedInstanceState) {
        super.s1(savedInstanceState);
    }
}
