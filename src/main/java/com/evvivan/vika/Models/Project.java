package com.evvivan.vika.Models;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Project model, read from the projectsByCompany and demoProjects replies. The projects last
 * loaded are kept in one shared list.
 */
public class Project implements Serializable {

    private static List<Project> projectList;

    private String objectId;
    private String name;
    private String city;
    private String country;
    private User.File cover;

    /**
     * Creates an empty list only when none is set, e.g. after logout set it to null.
     */
    public static List<Project> getListInstance() {
        if (projectList == null) {
            projectList = new ArrayList<Project>();
        }
        return projectList;
    }

    /**
     * Keeps the given list itself as the shared list; null clears it.
     */
    public static void setProjectList(List<Project> projectList) {
        Project.projectList = projectList;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public User.File getCover() {
        return cover;
    }

    /**
     * The company a user or client belongs to. mobilePhone is stored with its country prefix once
     * CloudServices.getCompanyPhone has read it.
     */
    public static class Company implements Serializable {
        private String objectId;
        private String name;
        private String city;
        private String state;
        private String mobilePhone;
        private String countryCode;

        public String getObjectId() {
            return objectId;
        }

        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        public void setMobilePhone(String mobilePhone) {
            this.mobilePhone = mobilePhone;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }
    }

    /**
     * One media item of a project. type is "render", "planta-grafica", "imagen360", "video360",
     * "ar" or a tour; file holds the picture, video or AR zip, thumb its preview.
     */
    public static class Render implements Serializable {
        private String objectId;
        private String type;
        private String caption;
        private User.File thumb;
        private User.File file;
        private String videoUrl;

        public String getObjectId() {
            return objectId;
        }

        public String getType() {
            return type;
        }

        public String getCaption() {
            return caption;
        }

        public User.File getThumb() {
            return thumb;
        }

        public User.File getFile() {
            return file;
        }

        /**
         * Throws for an item without a video address, so a tour without one plays its file
         * instead (FragmentVirtualTour).
         */
        public String getVideoUrl() {
            if (videoUrl == null || videoUrl.isEmpty()) {
                throw new IllegalStateException("No video URL for " + objectId);
            }
            return videoUrl;
        }
    }

    /**
     * A unit of a project. status is set once the unit is taken; its label "vendido" means sold.
     */
    public static class ProjectUnit implements Serializable {
        private String objectId;
        private String name;
        private String area;
        private double price;
        private ClientInterest.Status status;
        private Project project;

        public String getObjectId() {
            return objectId;
        }

        public String getName() {
            return name;
        }

        public String getArea() {
            return area;
        }

        public double getPrice() {
            return price;
        }

        public ClientInterest.Status getStatus() {
            return status;
        }

        public Project getProject() {
            return project;
        }
    }

    /**
     * One row of a project's section list: icon, name and background picture.
     */
    public static class ProductSection {
        private Drawable icon;
        private String productName;
        private Drawable background;

        public ProductSection(Drawable icon, String productName, Drawable background) {
            this.icon = icon;
            this.productName = productName;
            this.background = background;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getProductName() {
            return productName;
        }

        public Drawable getBackground() {
            return background;
        }
    }
}
