/*
 * A model of a client's interest in a project and one of its units, with a lost-sale flag and
 * current, new and past statuses. It both extends User.Client and holds a separate client
 * reference, so the inherited fields and the referenced client can differ. The nested Status class
 * extends ClientInterest, so every status object also carries all the interest fields. Its static
 * lists form one registry shared by the whole process, and because they are static they are not
 * part of any serialized Status.
 */
package com.evvivan.vika.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ClientInterest model
 */
public class ClientInterest extends User.Client implements Serializable {

    /**
     * Defaults to false until it is set.
     */
    private boolean lostSale;
    private Status newClientInterestStatus;
    private Status pastClientInterestStatus;
    private Status status;
    private Project.ProjectUnit projectUnit;
    private Project project;
    /**
     * Kept apart from the fields inherited from User.Client, which this object also carries.
     */
    private User.Client client;

    public Status getPastClientInterestStatus() {
        return pastClientInterestStatus;
    }

    public void setPastClientInterestStatus(Status pastClientInterestStatus) {
        this.pastClientInterestStatus = pastClientInterestStatus;
    }

    public Status getNewClientInterestStatus() {
        return newClientInterestStatus;
    }

    public void setNewClientInterestStatus(Status newClientInterestStatus) {
        this.newClientInterestStatus = newClientInterestStatus;
    }

    public Project.ProjectUnit getProjectUnit() {
        return projectUnit;
    }

    public void setProjectUnit(Project.ProjectUnit projectUnit) {
        this.projectUnit = projectUnit;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public User.Client getClient() {
        return client;
    }

    public void setClient(User.Client client) {
        this.client = client;
    }

    public boolean isLostSale() {
        return lostSale;
    }

    public void setLostSale(boolean lostSale) {
        this.lostSale = lostSale;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Client interest status
     */
    public static class Status extends ClientInterest implements Serializable {

        private String label;
        /**
         * Defaults to 0 when it is never set.
         */
        private int order;
        private String labelFailed;
        /**
         * Static, so one copy is shared by every Status instance and is skipped by Java
         * serialization.
         */
        private static List<String> statusLabels;
        private static List<String> statusIds;
        private static List<ClientInterest.Status> statusList;

        /**
         * Creates an empty list on first use, so unlike getStatusList this never returns null.
         * Both methods return the same shared list object once it exists.
         */
        public static List<ClientInterest.Status> getListInstance() {
            if (statusList == null) {
                statusList = new ArrayList<ClientInterest.Status>();
            }
            return statusList;
        }

        /**
         * Stores the caller's list itself, so later changes the caller makes to that list show
         * through getStatusList and getListInstance.
         */
        public static void setStatusList(List<ClientInterest.Status> statusList) {
            ClientInterest.Status.statusList = statusList;
        }

        public static List<ClientInterest.Status> getStatusList() {
            return statusList;
        }

        public static List<String> getStatusLabels() {
            // Rebuilds the label list on every call in statusList order, replacing any list given
            // to setStatusLabels. statusList must already be set, because iterating a null list
            // throws.
            statusLabels = new ArrayList<String>();
            for (ClientInterest.Status status : statusList) {
                statusLabels.add(status.getLabel());
            }
            return statusLabels;
        }

        public String getLabelFailed() {
            return labelFailed;
        }

        public void setLabelFailed(String labelFailed) {
            this.labelFailed = labelFailed;
        }

        /**
         * Only set through setStatusIds; nothing here derives it from statusList.
         */
        public static List<String> getStatusIds() {
            return statusIds;
        }

        public static void setStatusIds(List<String> statusIds) {
            ClientInterest.Status.statusIds = statusIds;
        }

        public static void setStatusLabels(List<String> statusLabels) {
            ClientInterest.Status.statusLabels = statusLabels;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }
    }
}
