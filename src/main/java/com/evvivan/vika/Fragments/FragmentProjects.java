package com.evvivan.vika.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evvivan.vika.Activities.CRMActivity;
import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Connection.LoginSignup;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.Models.User;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.Typefaces;
import com.evvivan.vika.Utilities.VikaDialogs;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

/**
 Fragment that sets a listView populated with all the Projects owned by a User. Every Project that the user has selected
 will open a FragmentProducts fragment that handles the project's Products.
 */
public class FragmentProjects extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{
    /**
     * This static flag is shared by every instance and survives the fragment. Here it only gates
     * the tutorial dialog.
     */
    public static boolean enable = true;
    private Context context;
    private ListView lv_projects_container;
    private TextView tv_vika_title,tv_no_projects,tv_close_session;
    private ImageView iv_opencrm, iv_whatsapp;
    private LinearLayout lo_lv_container;
    private RelativeLayout lo_no_projects;
    private String companyPhone;

    /**
     Method used to set the context once the fragment has been attached to an Activity
     @param activity Activity that calls this Fragment
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because the network callbacks, the adapter and the click handlers all use it
        // as the Activity.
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
        View v = inflater.inflate(R.layout.fragment_projects, container, false);
        lv_projects_container = v.findViewById(R.id.lv_projects_container);
        lo_lv_container = v.findViewById(R.id.lo_lv_container);
        lo_no_projects = v.findViewById(R.id.lo_no_projects);
        tv_no_projects = v.findViewById(R.id.tv_no_projects);
        tv_vika_title = v.findViewById(R.id.tv_vika_title);
        tv_close_session = v.findViewById(R.id.tv_close_session);
        iv_opencrm = v.findViewById(R.id.iv_opencrm);
        iv_whatsapp = v.findViewById(R.id.iv_whatsapp);
        lv_projects_container.setOnItemClickListener(this);
        tv_close_session.setOnClickListener(this);
        iv_opencrm.setOnClickListener(this);
        iv_whatsapp.setOnClickListener(this);

        Log.d("onCreateView","FragmentProjects Fragment:");
        CloudServices.callProjectsByCompany(context, new CloudServices.ReturnResponseListener() {
            List<Project> projectList;
            @Override
            public void onReturnResponse(String response) {
                Gson gson = new Gson();
                Project[] allProjects = gson.fromJson(response, Project[].class);
                // Arrays.asList returns a fixed-size list that is backed by the parsed array.
                projectList = Arrays.asList(allProjects);
                ProjectsAdapter projectsAdapter = new ProjectsAdapter(context,projectList,lo_lv_container);
                // An empty list is not stored; the demo projects are loaded instead. Only real
                // projects reach User, and the CRM button checks User's list before opening.
                if (projectList.size() > 0){
                    User.getInstance().setProjectList(projectList);
                    // Both User and the static Project list hold the same fixed-size list that
                    // backs the adapter.
                    Project.setProjectList(projectList);
                    lv_projects_container.setAdapter(projectsAdapter);
                    projectsAdapter.notifyDataSetChanged();
                }
                else{
                    // A user with no projects of their own sees the demo projects.
                    callDemoProject();
                }
            }
        });
        return v;
    }

    private void callDemoProject(){
        CloudServices.callDemoProject(context, new CloudServices.ReturnResponseListener() {
            List<Project> demoProjects;
            @Override
            public void onReturnResponse(String response) {
                Gson gson = new Gson();
                Project[] arrayDemoProjects = gson.fromJson(response, Project[].class);
                demoProjects = Arrays.asList(arrayDemoProjects);
                ProjectsAdapter projectsAdapter = new ProjectsAdapter(context,demoProjects,lo_lv_container);

                // If the demo list is also empty, no adapter is set and the list stays blank.
                if (demoProjects.size() > 0){
                    // Demo projects go only to the static Project list, not to User, so a
                    // demo-only user still gets the "create project" dialog from the CRM button.
                    Project.setProjectList(demoProjects);
                    lv_projects_container.setAdapter(projectsAdapter);
                    projectsAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     onViewCreated is the method once the fragment has been loaded, the current code just changes the screen orientation
     into portait mode
     @param view the inflated View resultant from the onCreateView method
     @param savedInstanceState object to save previous fragment instances, it is null by default
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The company phone is read with a blocking query, so it runs off the UI thread.
        new Thread(() -> {
            companyPhone = CloudServices.getCompanyPhone(User.getInstance()).getCompany().getMobilePhone();
            // Applied only while the screen is still there and not closing (after a quick log-out).
            view.post(() -> { if (isAdded() && !getActivity().isFinishing()) onResume(); });
        }).start();
    }

    @Override
    public void onResume() {
        try {
            // This throws if the user's role isn't loaded yet. The catch then fetches the user
            // data and repeats the check, but only for the CRM icon.
            if (User.getInstance().getRole().getIdentifier().equals("client")){
                iv_opencrm.setVisibility(View.GONE);
                // The WhatsApp icon is shown only when companyPhone is set. The same field gates
                // the click in onClick.
                if (companyPhone != null){
                    iv_whatsapp.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e){
            CloudServices.getUserData(context, new CloudServices.ReturnResponseListener() {
                @Override
                public void onReturnResponse(String response) {
                    // Only a "yes" response means the user data was loaded and the role can be
                    // read.
                    if (response.equals("yes")){
                        if (User.getInstance().getRole().getIdentifier().equals("client")){
                            iv_opencrm.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
        super.onResume();
    }

    /**
     ProjectsAdapter binds every Project to a row of the listView
     */
    public class ProjectsAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private Context context;
        private List<Project> projectList;
        private LinearLayout lo;
        private Typefaces typefaces;

        public ProjectsAdapter(Context context,List<Project> ProjectList,LinearLayout lo){
            this.context = context ;
            this.projectList = ProjectList;
            this.lo = lo;
            this.inflater = LayoutInflater.from(context);
            this.typefaces = new Typefaces(context);
        }

        @Override
        public int getCount() {
            return projectList.size();
        }

        @Override
        public Object getItem(int pos) {
            return projectList.get(pos);
        }

        /**
         * Each position is its own view type, so a recycled row only comes back to the same
         * position. With 5 projects that gives 5 types, and getItemViewType returns 0 to 4, which
         * stays below the count because pos is always less than getCount().
         */
        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public int getItemViewType(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = new ViewHolder();
            if(view == null){
                view = inflater.inflate(R.layout.section_projects,viewGroup,false);
                viewHolder.tv_project_name = view.findViewById(R.id.tv_project_name);
                viewHolder.tv_project_city = view.findViewById(R.id.tv_project_city);
                viewHolder.iv_project_picture =view.findViewById(R.id.iv_project_picture);
                viewHolder.lo_section_projects = view.findViewById(R.id.lo_section_projects);
                view.setTag(viewHolder);
            }
            else{
                viewHolder = (ViewHolder)view.getTag();
            }
            // The row stays hidden while its height is changed and is shown again at the end of
            // getView.
            viewHolder.lo_section_projects.setVisibility(View.GONE);
            Project project = projectList.get(pos);
            viewHolder.tv_project_name.setText(project.getName());
            viewHolder.tv_project_city.setText(project.getCity());
            // This is 0 until the container has been laid out, and then the rows get height 0.
            int lo_Height = lo.getHeight();

            // Each row takes a share of the container height, at most a third of it
            AbsListView.LayoutParams params = (AbsListView.LayoutParams)viewHolder.lo_section_projects.getLayoutParams();
            // Each row gets a share of the container's height. With a 900 px container, 2 projects
            // get 450 px each, while 5 projects get 300 px each and the list scrolls. The size is
            // never 0 here, because an adapter is only attached to a non-empty list.
            if (projectList.size() < 3){
                params.height = lo_Height/projectList.size();
            }
            else{
                params.height = lo_Height/3;
            }
            viewHolder.lo_section_projects.setLayoutParams(params);

            try{
                // Picasso errors, such as a project without a cover, are swallowed, and the row is
                // shown without a new picture.
                Picasso.with(context).load(project.getCover().getUrl()).into(viewHolder.iv_project_picture);
            }catch(Exception e){
            }
            viewHolder.lo_section_projects.setVisibility(View.VISIBLE);
            return view;
        }

        class ViewHolder{
            ImageView iv_project_picture;
            TextView tv_project_name;
            TextView tv_project_city;
            FrameLayout lo_section_projects;
        }
    }

    /**
     Creates a new FragmentProducts showing the selected project's products, and opens it in the same activity than the
     fragment, adding it to the backStack.
     @param adapterView the listView where the click happened
     @param view the view of the List element that was clicked on
     @param position the position index of the clicked view
     @param id the position id of the clicked view
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        Project project = (Project)adapterView.getItemAtPosition(position);
        FragmentProducts fp = new FragmentProducts();
        // The project is set before the transaction is committed. The animation pairs cover both
        // the forward step and popping the back stack, which returns here.
        fp.setProject(project);
        ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right).replace(R.id.lo_fragment_container,fp,"FRAGMENT_PRODUCTS").addToBackStack("FRAGMENT_PRODUCTS").commit();
    }

    /**
     Handles the CRM, WhatsApp and close session buttons
     @param view the view of the clicked button
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_opencrm:
                // The tutorial account gets the tutorial dialog instead of the CRM, and only while
                // the static enable flag is true.
                if (User.getInstance().getEmail().equals("tutorial.user@demo.example")){
                    if (enable){
                       FragmentTutorial frTut = new FragmentTutorial();
                       frTut.show(((AppCompatActivity)context).getSupportFragmentManager(),"FRAGMENT_TUTORIAL");
                    }
                }
                else{
                    if (User.getInstance().getProjectList().size() > 0){
                        Intent intent = new Intent(context, CRMActivity.class);
                        context.startActivity(intent);
                    }
                    else{
                        VikaDialogs.showInfoDialog(context,context.getString(R.string.error),context.getString(R.string.create_project)).show();
                    }
                }
                break;
            case R.id.tv_close_session:
                LoginSignup.logOut(context,0);
                break;
            case R.id.iv_whatsapp:
                if (companyPhone != null){
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        // The phone number comes from the user's company, not from companyPhone,
                        // which only decides whether this runs.
                        String url = "http://api.whatsapp.com/send?phone="+User.getInstance().getCompany().getMobilePhone();
                        sendIntent.setData(Uri.parse(url));
                        startActivity(sendIntent);
                    } catch(Exception e) {
                        Log.e("Error",e.getMessage());
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }
}
