/*
 * Shows a project's name and location above a list of six media sections, and loads the chosen
 * section's media from the cloud before swapping in a fragment that displays it. Each tap builds a
 * fragment transaction in onItemClick and passes it to one of six loaders. Each loader calls
 * CloudServices.callMediaType with a method name, parses the JSON reply into Project.Render items
 * and commits the transaction in the reply callback. The static fragContainer, set when the
 * inflated layout has an inner container, picks the layout mode. With it, the screen is forced to
 * landscape, plans load at once into the inner container and loader transactions skip the back
 * stack; without it, detail fragments replace the outer container and are added to the back stack.
 * The project must be set through setProject, or restored from saved state, before the view is
 * created, because onCreateView reads it.
 */
package com.evvivan.vika.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evvivan.vika.Activities.CRMActivity;
import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Connection.PermissionHelper;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.Models.User;
import com.evvivan.vika.R;
import com.evvivan.vika.UnityPlayerActivity;
import com.evvivan.vika.Utilities.Typefaces;
import com.evvivan.vika.Utilities.VikaDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Needs a host activity that implements ChangeOrientation, which onAttach enforces; the host is
 * told about orientation when the user presses back.
 */
public class FragmentProducts extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Static, so it is shared by every instance and outlives any one view. It is reassigned on
     * each onCreateView and is null when the inflated layout lacks lo_fragment_container_inner;
     * the click handlers and loaders read it to choose the target container and back-stack
     * behaviour.
     */
    public static View fragContainer;
    /**
     * Must be non-null before onCreateView runs. It is saved under the key PROJECT and read back
     * from there when the fragment is recreated.
     */
    public Project project;
    /**
     * Static flag that gates the tutorial dialog for the one special account in onClick; nothing
     * in this class changes it.
     */
    public static boolean enable = true;
    private ImageView iv_back;
    private TextView tv_project_name;
    private TextView tv_project_city;
    private ImageView iv_opencrm;
    private Context context;
    private ListView lv_products_container;
    private LinearLayout lo_lv_container;

    /**
     * The host activity, cast in onAttach; it receives rotation 0 when the back button is pressed.
     */
    private ChangeOrientation callback;
    /**
     * One Bundle object is passed as arguments to every detail fragment this screen creates; its
     * hide toolbar entry is true exactly when the inner container exists.
     */
    private Bundle bundle;

    /**
     * Cloud method names sent to callMediaType, one per section. onCreateView swaps all six to
     * their demo variants when the user has no projects, and nothing switches them back for this
     * instance.
     */
    private String planosMethod = "planosByProject";
    private String rendersMethod = "rendersByProject";
    private String toursMethod = "toursByProject";
    private String inmersionMethod = "inmersionByProject";
    private String videosMethod = "videos360ByProject";
    private String arMethod = "arByProject";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();

        try {
            callback = (ChangeOrientation) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onOrientationChanged");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_products, container, false);

        fragContainer = v.findViewById(R.id.lo_fragment_container_inner);

        // On recreation the project is restored from the state written in onSaveInstanceState,
        // before any later line reads it.
        if (savedInstanceState != null) {
            setProject(((Project) savedInstanceState.getSerializable("PROJECT")));
        }

        // A user whose project list is empty is served by the demo variant of every method for the
        // rest of this fragment's life.
        if (User.getInstance().getProjectList().size() < 1) {
            planosMethod = "planosByDemoProject";
            rendersMethod = "rendersByDemoProject";
            toursMethod = "toursByDemoProject";
            inmersionMethod = "inmersionByDemoProject";
            videosMethod = "videos360ByDemoProject";
            arMethod = "arByDemoProject";
        }

        tv_project_name = v.findViewById(R.id.tv_project_name);
        tv_project_city = v.findViewById(R.id.tv_project_city);
        iv_back = v.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_opencrm = v.findViewById(R.id.iv_opencrm);
        iv_opencrm.setOnClickListener(this);

        lo_lv_container = v.findViewById(R.id.lo_lv_container);
        lv_products_container = v.findViewById(R.id.lv_products_container);

        // The order here fixes the positions onItemClick switches on: 0 plans, 1 renders, 2 tour,
        // 3 immersion, 4 360 video, 5 AR. Reordering one without the other opens the wrong media.
        List<Project.ProductSection> productSectionList = new ArrayList<>();
        productSectionList.add(new Project.ProductSection(context.getResources().getDrawable(R.drawable.icon_plantas), getString(R.string.plantas), context.getResources().getDrawable(R.drawable.projects_planta_sombra)));
        productSectionList.add(new Project.ProductSection(context.getResources().getDrawable(R.drawable.icon_renders), getString(R.string.renders), context.getResources().getDrawable(R.drawable.projects_render_sombra)));
        productSectionList.add(new Project.ProductSection(context.getResources().getDrawable(R.drawable.icon_recorrido), getString(R.string.recorrido), context.getResources().getDrawable(R.drawable.projects_recorrido_sombra)));
        productSectionList.add(new Project.ProductSection(context.getResources().getDrawable(R.drawable.icon_inmersion), getString(R.string.inmersion), context.getResources().getDrawable(R.drawable.projects_inmersion_sombra)));
        productSectionList.add(new Project.ProductSection(context.getResources().getDrawable(R.drawable.icon_video360), getString(R.string.video360), context.getResources().getDrawable(R.drawable.projects_360_sombra)));
        productSectionList.add(new Project.ProductSection(context.getResources().getDrawable(R.drawable.icon_realidad_aumentada), getString(R.string.realidad_aumentada), context.getResources().getDrawable(R.drawable.projects_ar_sombra)));

        ProductsAdapter adapter = new ProductsAdapter(context, productSectionList, lo_lv_container);
        lv_products_container.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        lv_products_container.setOnItemClickListener(this);

        // A NullPointerException is thrown here if no project was set and none was restored.
        tv_project_city.setText(getProject().getCity() + ", " + getProject().getCountry());
        tv_project_name.setText(getProject().getName());

        bundle = new Bundle();
        // Detail fragments read this flag, which is true only in the inner-container layout.
        bundle.putBoolean("hide toolbar", fragContainer != null);

        // In the inner-container layout the activity is locked to landscape and the plans section
        // is requested straight away. Its replace is committed without a back-stack entry.
        if (fragContainer != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            CloudServices.callMediaType(context, project.getObjectId(), planosMethod, new CloudServices.ReturnResponseListener() {
                @Override
                public void onReturnResponse(String requestResult) {
                    // The reply must be a JSON array; Gson maps it to a Render array, and
                    // Arrays.asList wraps that array in a fixed-size list.
                    List<Project.Render> planos = Arrays.asList(new Gson().fromJson(requestResult, Project.Render[].class));

                    FragmentRenders fragment = new FragmentRenders();
                    fragment.setArguments(bundle);
                    fragment.setRenderList(planos);
                    fragment.setProject(project);
                    ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right,
                            R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                            .replace(R.id.lo_fragment_container_inner, fragment, "FRAGMENT_PLANTS").commitAllowingStateLoss();
                }
            });
        }

        // The current grant state of the storage and camera permissions is copied into static
        // PermissionHelper flags on every view creation, where other code can read it.
        PermissionHelper.hasPermissionWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        PermissionHelper.hasPermissionRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        PermissionHelper.cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("PROJECT", this.getProject());
    }

    @Override
    public void onResume() {
        // Hides the CRM button for users whose role identifier is client. If reading the role
        // throws, user data is fetched and the check runs again only when the reply is exactly
        // yes; any other reply leaves the button visible.
        try {
            if (User.getInstance().getRole().getIdentifier().equals("client")) {
                iv_opencrm.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            CloudServices.getUserData(context, new CloudServices.ReturnResponseListener() {
                @Override
                public void onReturnResponse(String requestResult) {
                    if (requestResult.equals("yes")) {
                        if (User.getInstance().getRole().getIdentifier().equals("client")) {
                            iv_opencrm.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
        super.onResume();
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Asks the host to switch to rotation 0 before leaving. In the inner-container
                // layout two back-stack pops are requested; otherwise only one is.
                callback.onOrientationChanged(0);

                if (fragContainer != null) {
                    ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
                }
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
                break;
            case R.id.iv_opencrm:
                // One fixed account sees the tutorial dialog, and only while enable is true. Any
                // other user opens CRMActivity when they have at least one project, and otherwise
                // gets an error dialog with the create_project message.
                if (User.getInstance().getEmail().equals("tester@example.com")) {
                    if (enable) {
                        new FragmentTutorial().show(((AppCompatActivity) context).getSupportFragmentManager(), "FRAGMENT_TUTORIAL");
                    }
                } else {
                    if (User.getInstance().getProjectList().size() > 0) {
                        context.startActivity(new Intent(context, CRMActivity.class));
                    } else {
                        VikaDialogs.showInfoDialog(context, context.getString(R.string.error), context.getString(R.string.create_project)).show();
                    }
                }
                break;
        }
    }

    /**
     * The transaction is built here with the slide animations, then handed to a loader that
     * commits it once the server replies, even when the screen was left or sent to the background
     * meanwhile and its state is already saved.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Marks the tapped row as selected.
        view.setSelected(true);

        // Set to lo_fragment_container_inner in the inner-container layout and to
        // lo_fragment_container otherwise; the loaders replace whichever id is chosen.
        int container;

        if (fragContainer != null) {
            container = R.id.lo_fragment_container_inner;
        } else {
            container = R.id.lo_fragment_container;
        }

        final FragmentTransaction fragmentTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);

        // Positions match the order of productSectionList from onCreateView. A position outside 0
        // to 5 leaves the transaction built but never committed.
        switch (i) {
            case 0:
                planosByProject(fragmentTransaction, container);
                break;
            case 1:
                rendersbyProject(fragmentTransaction, container);
                break;
            case 2:
                toursByProject(fragmentTransaction, container);
                break;
            case 3:
                inmersion360(fragmentTransaction, container);
                break;
            case 4:
                videos360(fragmentTransaction, container);
                break;
            case 5:
                arByproject(fragmentTransaction, container);
                break;
        }
    }

    /**
     * Fetches AR entries with arMethod and shows them in a FragmentRenders tagged FRAGMENT_AR. The
     * back-stack entry is added only in the outer-container layout, so system back returns to this
     * list there.
     */
    private void arByproject(final FragmentTransaction transaction, final int container) {
        CloudServices.callMediaType(context, getProject().getObjectId(), arMethod, new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String requestResult) {
                // getProject is read when the reply arrives, so a project set in the meantime
                // through setProject is the one passed on.
                List<Project.Render> arList = Arrays.asList(new Gson().fromJson(requestResult, Project.Render[].class));

                FragmentRenders fragment = new FragmentRenders();
                fragment.setRenderList(arList);
                fragment.setProject(getProject());
                // The shared bundle is attached before the commit, so the new fragment sees the
                // hide toolbar flag from its first lifecycle call.
                fragment.setArguments(bundle);
                transaction.replace(container, fragment, "FRAGMENT_AR");

                if (fragContainer == null) {
                    transaction.addToBackStack("FRAGMENT_AR");
                }
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Same flow as the AR loader, using videosMethod and tag FRAGMENT_VIDEO360; 360 videos are
     * shown by the same FragmentRenders class.
     */
    private void videos360(final FragmentTransaction transaction, final int container) {
        CloudServices.callMediaType(context, getProject().getObjectId(), videosMethod, new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String requestResult) {
                List<Project.Render> videos360 = Arrays.asList(new Gson().fromJson(requestResult, Project.Render[].class));

                FragmentRenders fragment = new FragmentRenders();
                fragment.setRenderList(videos360);
                fragment.setProject(getProject());
                fragment.setArguments(bundle);
                transaction.replace(container, fragment, "FRAGMENT_VIDEO360");

                if (fragContainer == null) {
                    transaction.addToBackStack("FRAGMENT_VIDEO360");
                }
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Same flow, using inmersionMethod and tag FRAGMENT_INMERSION, with the result shown in a
     * FragmentRenders.
     */
    private void inmersion360(final FragmentTransaction transaction, final int container) {
        CloudServices.callMediaType(context, getProject().getObjectId(), inmersionMethod, new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String requestResult) {
                List<Project.Render> inmersionList = Arrays.asList(new Gson().fromJson(requestResult, Project.Render[].class));

                FragmentRenders fragment = new FragmentRenders();
                fragment.setRenderList(inmersionList);
                fragment.setProject(getProject());
                fragment.setArguments(bundle);
                transaction.replace(container, fragment, "FRAGMENT_INMERSION");

                if (fragContainer == null) {
                    transaction.addToBackStack("FRAGMENT_INMERSION");
                }
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * The only loader that builds a FragmentVirtualTour instead of a FragmentRenders; it uses
     * toursMethod and tag FRAGMENT_TOUR.
     */
    private void toursByProject(final FragmentTransaction transaction, final int container) {
        CloudServices.callMediaType(context, getProject().getObjectId(), toursMethod, new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String requestResult) {
                List<Project.Render> tours = Arrays.asList(new Gson().fromJson(requestResult, Project.Render[].class));

                FragmentVirtualTour fragment = new FragmentVirtualTour();
                fragment.setProject(getProject());
                fragment.setRenderList(tours);
                fragment.setArguments(bundle);
                transaction.replace(container, fragment, "FRAGMENT_TOUR");

                if (fragContainer == null) {
                    transaction.addToBackStack("FRAGMENT_TOUR");
                }
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Same flow, using rendersMethod and tag FRAGMENT_RENDERS.
     */
    private void rendersbyProject(final FragmentTransaction transaction, final int container) {
        CloudServices.callMediaType(context, getProject().getObjectId(), rendersMethod, new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String requestResult) {
                List<Project.Render> rendersList = Arrays.asList(new Gson().fromJson(requestResult, Project.Render[].class));

                FragmentRenders fragment = new FragmentRenders();
                fragment.setRenderList(rendersList);
                fragment.setProject(getProject());
                fragment.setArguments(bundle);
                transaction.replace(container, fragment, "FRAGMENT_RENDERS");

                if (fragContainer == null) {
                    transaction.addToBackStack("FRAGMENT_RENDERS");
                }
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Makes the same request as the automatic one in onCreateView, but through the caller's
     * transaction and with a back-stack entry in the outer layout; both use tag FRAGMENT_PLANTS.
     */
    private void planosByProject(final FragmentTransaction transaction, final int container) {
        CloudServices.callMediaType(context, getProject().getObjectId(), planosMethod, new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String requestResult) {
                List<Project.Render> planos = Arrays.asList(new Gson().fromJson(requestResult, Project.Render[].class));

                FragmentRenders fragment = new FragmentRenders();
                fragment.setRenderList(planos);
                fragment.setProject(getProject());
                fragment.setArguments(bundle);
                transaction.replace(container, fragment, "FRAGMENT_PLANTS");

                if (fragContainer == null) {
                    transaction.addToBackStack("FRAGMENT_PLANTS");
                }
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Acts only on request code 2002 and starts UnityPlayerActivity when the first result is a
     * grant. An empty results array, or any other code, does nothing.
     */
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2002: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(context, UnityPlayerActivity.class));
                }
            }
        }
    }

    /**
     * Supplies one row per product section and sizes each row from the current height of lo, the
     * layout around the list.
     */
    public class ProductsAdapter extends BaseAdapter {
        private Context context;
        private List<Project.ProductSection> productSectionList;
        private LinearLayout lo;
        private LayoutInflater inflater;
        private Typefaces typefaces;

        /**
         * lo must be the container the list is drawn in, because getView divides its height among
         * the rows.
         */
        public ProductsAdapter(Context context, List<Project.ProductSection> productSectionList, LinearLayout lo) {
            this.context = context;
            this.productSectionList = productSectionList;
            this.lo = lo;

            this.inflater = LayoutInflater.from(context);
            this.typefaces = new Typefaces(context);
        }

        @Override
        public int getCount() {
            return productSectionList.size();
        }

        @Override
        public int getViewTypeCount() {
            // Because getItemViewType returns the position, every row has its own view type, so
            // ListView only hands back a recycled view that was built for the same position.
            return getCount();
        }

        @Override
        public Object getItem(int i) {
            return productSectionList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new holder is created on every call; when a recycled view is passed in, this
            // holder is replaced by the one kept in its tag.
            ViewHolder holder = new ViewHolder();
            if (view == null) {
                view = inflater.inflate(R.layout.section_products, viewGroup, false);
                holder.tv_product_name = view.findViewById(R.id.tv_product_name);
                holder.iv_icon = view.findViewById(R.id.iv_icon);
                holder.iv_background = view.findViewById(R.id.iv_background);
                holder.lo_section_products = view.findViewById(R.id.lo_section_products);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The section stays hidden while its height is being changed and is shown again once
            // the new params are set.
            holder.lo_section_products.setVisibility(View.GONE);

            Project.ProductSection productSection = productSectionList.get(i);

            holder.iv_icon.setImageDrawable(productSection.getIcon());
            holder.tv_product_name.setText(productSection.getProductName());
            holder.iv_background.setImageDrawable(productSection.getBackground());

            // Row size depends on lo's height at the moment of the call; before lo has been laid
            // out, that height reads as 0.
            int height = lo.getHeight();

            // Split the container height evenly across the sections, at most six per screen
            ListView.LayoutParams params = (ListView.LayoutParams) holder.lo_section_products.getLayoutParams();
            // For example, a 1200 px container with the six sections gives 200 px rows. With eight
            // sections the divisor stays 6, the rows stay 200 px, and the list scrolls.
            if (productSectionList.size() < 7) {
                params.height = height / productSectionList.size();
            } else {
                params.height = height / 6;
            }

            // The cast above needs lo_section_products to carry list-row layout params; writing
            // them back applies the new height.
            holder.lo_section_products.setLayoutParams(params);
            holder.lo_section_products.setVisibility(View.VISIBLE);

            return view;
        }

        /**
         * Keeps the row's child views in the view tag, so reused rows skip the findViewById
         * lookups.
         */
        class ViewHolder {
            ImageView iv_icon;
            TextView tv_product_name;
            ImageView iv_background;
            FrameLayout lo_section_products;
        }
    }

    /**
     * Implemented by the host activity and checked in onAttach; the only call in this class passes
     * 0 from the back button.
     */
    public interface ChangeOrientation {
        void onOrientationChanged(int rotation);
    }
}
