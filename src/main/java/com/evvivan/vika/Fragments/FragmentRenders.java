/*
 * Shows one project's renders in a grid and opens the viewer that fits their type. The project and
 * render list come in through setProject and setRenderList before the view is built, or from the
 * saved-state bundle, and onSaveInstanceState writes them back under the same two keys.
 * onCreateView fills the header and grid from them and caches storage and camera permission flags
 * in PermissionHelper. onItemClick uses the first render's type to start a viewer activity, or,
 * for AR, downloads content when all three flags are set. handlePermissionsResult finishes an AR
 * click that had to wait for permissions, using the render stored by onItemClick.
 */
package com.evvivan.vika.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvivan.vika.Activities.MediaPlayerActivity;
import com.evvivan.vika.Activities.VRImagesActivity;
import com.evvivan.vika.Activities.VRVideoActivity;
import com.evvivan.vika.Connection.PermissionHelper;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.RoundedCornersTransformation;
import com.evvivan.vika.Utilities.VikaArFilesManager;
import com.evvivan.vika.Utilities.VikaDialogs;

import java.io.Serializable;
import java.util.List;

/**
 Fragment that populates de GridView with all the renders of a Project.
 */


public class FragmentRenders extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RelativeLayout lo_no_projects,lo_toolbar1;
    private LinearLayout lo_toolbar2;
    private ImageView iv_back;
    private GridView gridView;
    private ProgressBar pb_downloading;
    private TextView tv_vika_title,tv_wish,tv_no_projects,tv_project_name,tv_project_city;
    private Button bt_advice;
    private Context context;
    private Project project;
    /**
     * Every render is handled as one type: onItemClick reads only the first entry's type. It must
     * be set before onCreateView runs, because the view reads its size right away.
     */
    private List<Project.Render> renderList;
    /**
     * Kept so handlePermissionsResult knows which render's AR content to download once permissions
     * arrive after the click.
     */
    private Project.Render clickedRender;
    /**
     * Replaced by a new manager on every AR download attempt, from a click or from a permission
     * result.
     */
    private VikaArFilesManager manager;
    private static final String TAG = "FragmentRenders";


    /**
     Method used to set the context once the fragment has been attached to an Activity
     @param activity Activity that calls this Fragment
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    /**
     The onCreateView method is to initialize the interface Objects that the xml fragment has, this is called
     once the fragment has been "inflated" on the Activity layout
     @param inflater Object used to inflate the xml File that creates the fragment
     @param container the ViewGroup that will hold the fragment
     @param savedInstanceState saves the objects once the fragment has been destroyed, it is null by default
     @return View Object
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_renders, container, false);
        // A non-null bundle means the fragment is being recreated, so the project and list saved
        // under the keys used in onSaveInstanceState replace whatever the setters held.
        if (savedInstanceState != null){
            setProject((Project) savedInstanceState.getSerializable("PROJECT"));
            setRenderList((List<Project.Render>)(savedInstanceState.getSerializable("rendersByProject")));
        }
        lo_toolbar1 = view.findViewById(R.id.lo_toolbar1);
        lo_toolbar2 = view.findViewById(R.id.lo_toolbar2);
        // Both toolbar bars are hidden or shown together. When the "hide toolbar" argument is
        // absent, getBoolean returns false and both stay visible.
        if (getArguments().getBoolean("hide toolbar")){
            lo_toolbar2.setVisibility(View.GONE);
            lo_toolbar1.setVisibility(View.GONE);
        }
        else{
            lo_toolbar2.setVisibility(View.VISIBLE);
            lo_toolbar1.setVisibility(View.VISIBLE);
        }
        pb_downloading = view.findViewById(R.id.pb_downloading);
        lo_no_projects = view.findViewById(R.id.lo_no_projects);
        gridView = view.findViewById(R.id.grid);
        tv_project_city = view.findViewById(R.id.tv_project_city);
        tv_project_name = view.findViewById(R.id.tv_project_name);
        bt_advice = view.findViewById(R.id.bt_advice);
        bt_advice.setOnClickListener(this);

        tv_vika_title = view.findViewById(R.id.tv_vika_title);
        tv_wish = view.findViewById(R.id.tv_wish);
        tv_no_projects = view.findViewById(R.id.tv_no_projects);
        iv_back = view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_project_name.setText(getProject().getName());
        // City and country are joined with a comma, for example "Lima" and "Peru" become "Lima,
        // Peru".
        tv_project_city.setText(getProject().getCity()+", "+getProject().getCountry());

        // With an empty list the grid is hidden and the placeholder layout is shown instead. No
        // item listener is set, so there is nothing to click.
        if (renderList.size() > 0){
            RendersAdapter renderAdapter = new RendersAdapter(context,renderList);
            gridView.setAdapter(renderAdapter);
            renderAdapter.notifyDataSetChanged();
            gridView.setOnItemClickListener(this);
        }
        else{
            gridView.setVisibility(View.GONE);
            lo_no_projects.setVisibility(View.VISIBLE);
        }
        // Each check is done once per view creation and stored in shared static flags. onItemClick
        // reads these flags instead of checking the permissions again.
        PermissionHelper.hasPermissionWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        PermissionHelper.hasPermissionRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        PermissionHelper.cameraPermission = ContextCompat.checkSelfPermission(context,Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED;
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("PROJECT",getProject());
        // The cast needs the list implementation to be Serializable. onCreateView casts it back
        // under the same key on recreation.
        outState.putSerializable("rendersByProject",(Serializable)getRenderList());
    }

    public List<Project.Render> getRenderList() {
        return renderList;
    }

    public void setRenderList(List<Project.Render> renderList) {
        this.renderList = renderList;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    /**
     On Click listener for back button and send advice button
     @param view the view of the clicked button
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                ((AppCompatActivity)context).getSupportFragmentManager().popBackStack();
                break;
            case R.id.bt_advice:
                adviceInBrowser();
                break;
        }
    }

     /**
     Opens the contact page in a Custom Tab
     */
    private void adviceInBrowser() {
        String url = "http://www.company.example/en/index.php/contacto";
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The Custom Tab toolbar takes the app's primary colour.
        builder.setToolbarColor(context.getResources().getColor(R.color.colorPrimary));

        CustomTabsIntent tabIntent = builder.build();
        // The context is cast to Activity, so the fragment must be attached to an activity when
        // the button is pressed.
        tabIntent.launchUrl((Activity) context, Uri.parse(url));
    }

    /**
     RendersAdapter populates the gridView with all the renders for the selected layout
     */
    public class RendersAdapter extends BaseAdapter{
        private List<Project.Render> renderList;
        private Context context;
        private LayoutInflater inflater;

        public RendersAdapter(Context context, List<Project.Render> renderList) {
            this.context = context;
            this.renderList = renderList;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return renderList.size();
        }

        /**
         * Together with getItemViewType returning the position, each cell is its own view type. A
         * recycled view is only handed back to the position that created it.
         */
        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public Object getItem(int pos) {
            return renderList.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public int getItemViewType(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            // The holder made here is only used for a newly inflated cell. A recycled cell
            // replaces it with the one stored in its tag.
            ViewHolder viewHolder = new ViewHolder();
            if(view == null){
                view = inflater.inflate(R.layout.section_renders,viewGroup,false);
                viewHolder.iv_thumbnails = view.findViewById(R.id.iv_thumbnails);
                view.setTag(viewHolder);
            }
            else{
                viewHolder = (ViewHolder)view.getTag();
            }
            Project.Render render = renderList.get(pos);
            // The caption view is looked up on every call instead of being kept in the holder, so
            // this works for new and recycled cells alike.
            TextView tv_thumbnails = view.findViewById(R.id.tv_thumbnails);
            tv_thumbnails.setText(render.getCaption());
            // A render without a thumbnail throws here and keeps only its caption.
            try{
                // Only the top corners of the thumbnail are rounded.
                Glide.with(context).load(render.getThumb().getUrl())
                   .bitmapTransform(new RoundedCornersTransformation(context,4,1,RoundedCornersTransformation.CornerType.TOP))
                   .into(viewHolder.iv_thumbnails);
            }
            catch(Exception e){
            }
            return view;
        }

        class ViewHolder{
            ImageView iv_thumbnails;
        }
    }

     /**
     Opens the viewer matching the type of the project's renders (media player, vr images, vr video),
     or downloads the AR content of the clicked render
     @param adapterView the gridView where the click happened
     @param view the view of the List element that was clicked on
     @param position the position index of the clicked view
     @param id the position id of the clicked view
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Gives the tapped cell pressed-state feedback before the viewer opens or the download
        // starts.
        view.setPressed(true);
        Project.Render render = (Project.Render)adapterView.getItemAtPosition(position);
        setClickedRender(render);
        Intent intent = null;
        // The viewer is picked from the first render's type, not the clicked one. A type that
        // matches no case leaves the intent null.
        switch(getRenderList().get(0).getType()){
            // Flat renders and "planta-grafica" items both open in the media player.
            case "render":
            case "planta-grafica":
                intent = new Intent(context, MediaPlayerActivity.class);
                break;
            case "imagen360":
                intent = new Intent(context,VRImagesActivity.class);
                break;
            case "video360":
                intent = new Intent(context, VRVideoActivity.class);
                try{
                    // Every 360 video click passes this same fixed URL, whatever render was
                    // tapped.
                    String vikaVideo = "https://www.youtube.com/watch?v=-UsJijm-P2M&feature=youtu.be";
                    intent.putExtra("Video_Url",vikaVideo);
                }catch(Exception e){

                }
                break;
            case "ar":
                // All three flags must be true to download. Otherwise permissions are requested
                // and the download waits for handlePermissionsResult, which uses the render stored
                // above.
                if (PermissionHelper.hasPermissionWrite && PermissionHelper.hasPermissionRead && PermissionHelper.cameraPermission){
                    Log.wtf(TAG,render.getObjectId());
                    manager = new VikaArFilesManager(context,render.getObjectId());
                    manager.attemptToDownloadAndUnzipContent();
                }
                else{
                    PermissionHelper.requestReadWriteCameraPermission((Activity) context);
                }
                break;
        }
        // AR content is downloaded in place, so only the other types start an activity. The viewer
        // gets the whole list plus the tapped index, so it can page through the renders. For
        // example, tapping the third cell sends IMAGE_POSITION 2.
        if (!getRenderList().get(0).getType().equals("ar")){
            intent.putExtra("MEDIA_TYPE",getRenderList().get(0).getType());
            intent.putExtra("PICTURE", render);
            intent.putExtra("PICTURE_LIST", (Serializable)getRenderList());
            intent.putExtra("IMAGE_POSITION",position);
            startActivity(intent);
        }
    }

    public Project.Render getClickedRender() {
        return clickedRender;
    }

    public void setClickedRender(Project.Render clickedRender) {
        this.clickedRender = clickedRender;
    }

    /**
     * Not a framework callback: the host has to forward the permission result here. Only request
     * code 1001 is handled, and the first three grant entries must all be granted.
     */
    public void handlePermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1001:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                {
                    // Downloads the render stored by onItemClick, so this relies on that click
                    // having happened first.
                    manager = new VikaArFilesManager(context,getClickedRender().getObjectId());
                    manager.attemptToDownloadAndUnzipContent();
                }
                else{
                    Log.wtf(TAG,"eh?");
                    // When any grant is missing, the user sees the permission error dialog and
                    // nothing is downloaded.
                    VikaDialogs.showErrorDialog(context,"PERMISSION_REQUIRED").show();
                }
            }
        }

    }
}
