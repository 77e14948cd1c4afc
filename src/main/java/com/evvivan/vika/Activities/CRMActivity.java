/*
 * Hosts the CRM screens: a navigation bar fragment kept in its own container, and one section
 * fragment at a time shown in the main container. A navigation press adds the chosen section under
 * its tag if it is not there yet. Then resurfaceFragment hides every other fragment and shows that
 * one, so sections stay alive and are toggled rather than recreated. Permission results and
 * activity results are passed, by tag lookup, to whichever lead fragments are attached. Dialog
 * shown and closed events flip static enable flags on the lead, note and unit fragment classes.
 */
package com.evvivan.vika.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Fragments.FragmentActividad;
import com.evvivan.vika.Fragments.FragmentAddLead;
import com.evvivan.vika.Fragments.FragmentCreateNewNote;
import com.evvivan.vika.Fragments.FragmentEditLead;
import com.evvivan.vika.Fragments.FragmentLeadDetail;
import com.evvivan.vika.Fragments.FragmentLeads;
import com.evvivan.vika.Fragments.FragmentReportes;
import com.evvivan.vika.Fragments.FragmentUnidades;
import com.evvivan.vika.Fragments.FragmentUnidadesDetail;
import com.evvivan.vika.Fragments.NavigationBarFragment;
import com.evvivan.vika.Fragments.eventos.FragmentEventos;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.OnDialogShownListener;
import com.evvivan.vika.Utilities.Utils;

/**
 * Acts as listener for the navigation bar's button presses and its selection callback, and for
 * dialog shown and closed events raised by its fragments.
 */
public class CRMActivity extends AppCompatActivity
        implements NavigationBarFragment.OnNavigationButtonListener, NavigationBarFragment.SelectListener, OnDialogShownListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm);

        // replace clears whatever is already in the navigation container before adding. A
        // recreated activity therefore ends up with one fresh bar rather than two, and other code
        // finds that bar by the NAVIGATION_BAR_FRAGMENT tag.
        getSupportFragmentManager().beginTransaction().replace(R.id.lo_navigation_bar,new NavigationBarFragment(), "NAVIGATION_BAR_FRAGMENT").commit();
        // Runs once per creation, unlike the two loads in onResume.
        CloudServices.clientInterestStatusByCompany(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("onResume", "CRM Activity " );
        Utils.hideKeyboard(this);
        // These loads run on every resume, including the first one after onCreate, so returning
        // from another activity refreshes user and project data.
        CloudServices.getUserData(null, null);
        CloudServices.callProjectsByCompany(this, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

//    Adds or shows specific Fragment
    @Override
    public void onButtonPressed(int buttonId) {
        // Each case adds its section once and then resurfaces it. The tag is the only record that
        // a section exists, so it must match across the lookup, the add and resurfaceFragment. For
        // example, the first Leads press adds FragmentLeads; a second press only shows it again.
        switch (buttonId){
            case R.id.lo_actividad:
                if (getSupportFragmentManager().findFragmentByTag("FRAGMENT_ACTIVIDADES") == null)
                    getSupportFragmentManager()
                        .beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                            .add(R.id.lo_fragment_container_crm, new FragmentActividad(), "FRAGMENT_ACTIVIDADES")
                            .commitNow();
                    // This call is outside the if, so it runs on every press of this button,
                    // whether or not the fragment was just added. The add runs at once (commitNow)
                    // so that a section just added is found here and the others are hidden.
                    CRMActivity.resurfaceFragment(getSupportFragmentManager(), "FRAGMENT_ACTIVIDADES");
                break;

            case R.id.lo_evento:
                if (getSupportFragmentManager().findFragmentByTag("FRAGMENT_EVENTOS") == null)
                    getSupportFragmentManager()
                        .beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                            .add(R.id.lo_fragment_container_crm, FragmentEventos.Companion.singleton(), "FRAGMENT_EVENTOS")
                            .commitNow();
                CRMActivity.resurfaceFragment(getSupportFragmentManager(), "FRAGMENT_EVENTOS");
                break;

            case R.id.lo_leads:
                if (getSupportFragmentManager().findFragmentByTag("FRAGMENT_LEADS") == null)
                    getSupportFragmentManager()
                        .beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                            .add(R.id.lo_fragment_container_crm, new FragmentLeads(), "FRAGMENT_LEADS")
                            .commitNow();
                CRMActivity.resurfaceFragment(getSupportFragmentManager(), "FRAGMENT_LEADS");
                break;

            case R.id.lo_reportes:
                if (getSupportFragmentManager().findFragmentByTag("FRAGMENT_REPORTES") == null)
                    getSupportFragmentManager()
                        .beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                            .add(R.id.lo_fragment_container_crm, new FragmentReportes(), "FRAGMENT_REPORTES")
                            .commit();
                CRMActivity.resurfaceFragment(getSupportFragmentManager(), "FRAGMENT_REPORTES");
                break;

            case R.id.lo_unidades:
                if (getSupportFragmentManager().findFragmentByTag("FRAGMENT_UNITS") == null)
                    getSupportFragmentManager()
                        .beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                            .add(R.id.lo_fragment_container_crm, new FragmentUnidades(), "FRAGMENT_UNITS")
                            .commitNow();
                CRMActivity.resurfaceFragment(getSupportFragmentManager(), "FRAGMENT_UNITS");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each of these three fragments that is attached gets every permission result, whatever
        // the request code. Each one must check requestCode itself to ignore results meant for the
        // others.
        FragmentLeadDetail mFragmentLeadDetail = (FragmentLeadDetail)getSupportFragmentManager().findFragmentByTag("FRAGMENT_LEAD_DETAIL");
        if (mFragmentLeadDetail != null) {
            mFragmentLeadDetail.handlePermissionsResult(requestCode, permissions, grantResults);
        }
        FragmentEditLead mFragmentEditLead = (FragmentEditLead) getSupportFragmentManager().findFragmentByTag("FRAGMENT_EDIT_LEAD");
        if (mFragmentEditLead != null) {
            mFragmentEditLead.handlePermissionsResult(requestCode, permissions, grantResults);
        }

        FragmentAddLead mFragmentAddLead = (FragmentAddLead) getSupportFragmentManager().findFragmentByTag("FRAGMENT_NEW_LEAD");
        if (mFragmentAddLead != null) {
            mFragmentAddLead.handlePermissionsResult(requestCode, permissions, grantResults);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

//        to search for fragments able to get results from intents

        FragmentEditLead mFragmentEditLead = (FragmentEditLead) getSupportFragmentManager().findFragmentByTag("FRAGMENT_EDIT_LEAD");
        if (mFragmentEditLead != null) {
            mFragmentEditLead.handleActivityResult(requestCode, resultCode, data);
        }

        FragmentAddLead mFragmentAddLead = (FragmentAddLead) getSupportFragmentManager().findFragmentByTag("FRAGMENT_NEW_LEAD");
        if (mFragmentAddLead != null) {
            mFragmentAddLead.handleActivityResult(requestCode, resultCode, data);
        }

    }

//    Select listener returns to Reportes Fragment
    @Override
    public void onSelected() {
        // The navigation bar owns the switch to Reportes, so the selection is routed through it.
        // If no bar is registered under the tag, a new instance is created and asked instead, and
        // nothing here attaches it.
        NavigationBarFragment navigationBarFragment = (NavigationBarFragment)getSupportFragmentManager().findFragmentByTag(
                "NAVIGATION_BAR_FRAGMENT");
        if(navigationBarFragment != null){
            navigationBarFragment.openReportes();
        }else{
            NavigationBarFragment newNavigationFragment = new NavigationBarFragment();
            newNavigationFragment.openReportes();

        }
    }

//    OnDialogShownListener, disables the buttons of the open fragments while a dialog is shown
    @Override
    public void onDialogShowing() {
        // The enable fields are static, so setting one affects every instance of that class. The
        // tag lookup only limits the change to classes that have an instance attached right now.
        FragmentLeadDetail detail = (FragmentLeadDetail)getSupportFragmentManager().findFragmentByTag("FRAGMENT_LEAD_DETAIL");
        if (detail != null){
            FragmentLeadDetail.enable = false;
        }
        FragmentUnidadesDetail unitDetail = (FragmentUnidadesDetail)getSupportFragmentManager().findFragmentByTag("FRAGMENT_UNIT_DETAIL");
        if (unitDetail != null){
            FragmentUnidadesDetail.enable = false;
        }
        FragmentAddLead addLead = (FragmentAddLead) getSupportFragmentManager().findFragmentByTag("FRAGMENT_NEW_LEAD");
        if (addLead != null){
            FragmentAddLead.enable = false;
        }
        FragmentEditLead editLead = (FragmentEditLead) getSupportFragmentManager().findFragmentByTag("FRAGMENT_EDIT_LEAD");
        if (editLead != null){
            FragmentEditLead.enable = false;
        }
    }

//    re-enables the buttons of the open fragments
    @Override
    public void enableButton() {
        // Unlike onDialogShowing, this also sets FragmentCreateNewNote.enable, so that flag is
        // turned on here but never turned off by this activity.
        Fragment detail = getSupportFragmentManager().findFragmentByTag("FRAGMENT_LEAD_DETAIL");
        if (detail != null){
            FragmentLeadDetail.enable = true;
        }

        Fragment newNote = getSupportFragmentManager().findFragmentByTag("FRAGMENT_NEW_NOTE");
        if (newNote != null){
            FragmentCreateNewNote.enable = true;
        }

        Fragment unitDetail = getSupportFragmentManager().findFragmentByTag("FRAGMENT_UNIT_DETAIL");
        if (unitDetail != null){
            FragmentUnidadesDetail.enable = true;
        }

        Fragment addLead = getSupportFragmentManager().findFragmentByTag("FRAGMENT_NEW_LEAD");
        if (addLead != null){
            FragmentAddLead.enable = true;
        }
        Fragment editLead = getSupportFragmentManager().findFragmentByTag("FRAGMENT_EDIT_LEAD");
        if (editLead != null){
            FragmentEditLead.enable = true;
        }
    }

    /**
     * Returns false and commits nothing when no fragment has the tag. Otherwise it commits one
     * transaction that hides every fragment except the navigation bar, the target included. The
     * show is applied after those hides in the same transaction, so the target ends up visible.
     */
    public static boolean resurfaceFragment(FragmentManager sfm, String fragmentTAG) {
        boolean resurfaced = false;
        Fragment mFragment = sfm.findFragmentByTag(fragmentTAG);
        FragmentTransaction fragmentTransaction = sfm.beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        if (mFragment != null) {

            /*Hide every fragment except the navigation bar, and clear the back stack for non-main fragments*/
            for (int i = 0; i < sfm.getFragments().size(); i++) {
                // The fragment list is read again on each pass. popBackStack is asynchronous, so
                // the list does not shrink while the loop runs.
                Log.e("Fragment list",""+ sfm.getFragments().size());
                Fragment mFragmentIt = sfm.getFragments().get(i);
                if (!(mFragmentIt instanceof NavigationBarFragment)) {
                    fragmentTransaction.hide(mFragmentIt);
                }
                if(!(mFragmentIt instanceof FragmentReportes)
                        && !(mFragmentIt instanceof FragmentActividad)
                        && !(mFragmentIt instanceof FragmentLeads)
                        && !(mFragmentIt instanceof FragmentUnidades))
                {
                    // Runs once for each fragment not of the four section types, which includes
                    // the navigation bar and FragmentEventos. With any such fragment attached, the
                    // whole back stack is popped, because a null name with
                    // POP_BACK_STACK_INCLUSIVE pops every entry.
                    sfm.popBackStack(null, sfm.POP_BACK_STACK_INCLUSIVE);
                }
            }
            // Example: with the bar, leads and reportes attached and the tag FRAGMENT_LEADS,
            // reportes ends hidden, leads is shown and the bar is left as it was.
            fragmentTransaction.show(mFragment).commit();
            resurfaced = true;
        }
        return resurfaced;
    }


}
