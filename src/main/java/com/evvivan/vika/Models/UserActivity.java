package com.evvivan.vika.Models;

import java.io.Serializable;

/**
 * An entry of the activity feed: what a salesman did (call, new or updated client or interest,
 * note), about which client and interest, and when. For interest updates it carries the status
 * before and after.
 */
public class UserActivity implements Serializable {

    private User.SalesPeople salesman;
    private Type type;
    private Note note;
    private User.Client client;
    private ClientInterest clientInterest;
    private User.Date date;
    private ClientInterest.Status pastClientInterestStatus;
    private ClientInterest.Status newClientInterestStatus;

    public User.SalesPeople getSalesman() {
        return salesman;
    }

    public Type getType() {
        return type;
    }

    public Note getNote() {
        return note;
    }

    public User.Client getClient() {
        return client;
    }

    public ClientInterest getClientInterest() {
        return clientInterest;
    }

    public User.Date getDate() {
        return date;
    }

    public ClientInterest.Status getPastClientInterestStatus() {
        return pastClientInterestStatus;
    }

    public ClientInterest.Status getNewClientInterestStatus() {
        return newClientInterestStatus;
    }

    /**
     * Activity type; identifier is one of call, newclient, updateclient, newinterest,
     * updateinterest or note.
     */
    public static class Type implements Serializable {
        private String identifier;

        public String getIdentifier() {
            return identifier;
        }
    }

    /**
     * The note of a "note" activity; createdAt is an ISO date string.
     */
    public static class Note implements Serializable {
        private String description;
        private String createdAt;

        public String getDescription() {
            return description;
        }

        public String getCreatedAt() {
            return createdAt;
        }
    }
}
