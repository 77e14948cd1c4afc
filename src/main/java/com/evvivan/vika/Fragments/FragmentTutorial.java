package com.evvivan.vika.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvivan.vika.Adapters.TutorialPagerAdapter;
import com.evvivan.vika.R;

/**
 * Full-screen dialog that pages through the tutorial pictures, shown to the tutorial account in
 * place of the CRM. While it is open, the enable flags of FragmentProjects and FragmentProducts
 * are false, so their CRM button cannot open a second one.
 */
public class FragmentTutorial extends DialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.NoteDialogStyle);
        FragmentProjects.enable = false;
        FragmentProducts.enable = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ((ViewPager) view.findViewById(R.id.vp_tutorial)).setAdapter(new TutorialPagerAdapter(getContext()));
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentProjects.enable = true;
        FragmentProducts.enable = true;
    }
}
