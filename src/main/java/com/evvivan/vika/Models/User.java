/*
 * getInstance hands out one shared User, which callers fill through the setters and which setUser
 * replaces or clears. The nested Role, Client, SalesPeople, Address, File and Date classes hold no
 * logic; they give names to the fields of the JSON objects the cloud functions return. All of them
 * are Serializable, so a User or Client can be put into an intent or bundle together with the
 * objects it points to.
 */
package com.evvivan.vika.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * User model. The signed-in user is kept in one shared instance that CloudServices.getUserData
 * fills. The nested classes are the people and values that the cloud functions return as JSON.
 */
public class User implements Serializable {

    /**
     * Null until the first getInstance call, and again after setUser(null).
     */
    private static User user;

    private String objectId;
    private String name;
    private String lastName;
    private String jobPosition;
    private String city;
    private String mobilePhone;
    private String phone;
    private String address;
    private String username;
    private String country;
    private String email;
    /**
     * Raw bytes of the profile photo; as a field of a Serializable class, they are written out
     * with the user whenever it is serialized.
     */
    private byte[] pPhoto;
    private Role role;
    private Project.Company company;
    /**
     * Only the company's own projects are stored here, so an empty list means a user without
     * projects.
     */
    private List<Project> projectList = new ArrayList<>();

    /**
     * Creates the shared user on first call.
     */
    public static User getInstance() {
        // After setUser(null), the next call builds a blank user: every field null except
        // projectList, which starts empty.
        if (user == null) {
            user = new User();
        }
        return user;
    }

    /**
     * Replaces the shared instance outright; later getInstance calls return this object, or a
     * fresh blank one if null was passed.
     */
    public static void setUser(User user) {
        User.user = user;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setJobPosition(String jobPosition) {
        this.jobPosition = jobPosition;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Bytes of the profile photo file.
     */
    public void setpPhoto(byte[] pPhoto) {
        // Keeps the caller's array itself, so later writes to that array show up here.
        this.pPhoto = pPhoto;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public Project.Company getCompany() {
        return company;
    }

    public void setCompany(Project.Company company) {
        this.company = company;
    }

    /**
     * Returns the live list; adding or removing through it changes this user's projects.
     */
    public List<Project> getProjectList() {
        return projectList;
    }

    public void setProjectList(List<Project> projectList) {
        // Replaces the list, so a null argument undoes the empty default and getProjectList then
        // returns null.
        this.projectList = projectList;
    }

    /**
     * User role; the identifier is "admin", "salesman" or "client".
     */
    public static class Role implements Serializable {
        private String name;
        private String identifier;

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Code that branches on the role compares this value; the display name has no getter here.
         */
        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }
    }

    /**
     * A client (lead) of the company, with the salesperson in charge of it.
     */
    public static class Client implements Serializable {
        private String objectId;
        private String firstName;
        private String lastName;
        private String nationalIdentification;
        private String email;
        private String phone;
        private String mobilePhone;
        private String city;
        private String country;
        /**
         * A wrapped Parse date; getIso gives its text.
         */
        private Date birthdate;
        private File photo;
        /**
         * Each entry carries its own tipo, so one client can hold more than one kind of address.
         */
        private List<Address> address;
        /**
         * The salesperson responsible for this client, with name and photo only.
         */
        private SalesPeople inCharge;
        private Project.Company company;

        public String getObjectId() {
            return objectId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getNationalIdentification() {
            return nationalIdentification;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public Date getBirthdate() {
            return birthdate;
        }

        public File getPhoto() {
            return photo;
        }

        public List<Address> getAddress() {
            return address;
        }

        public SalesPeople getInCharge() {
            return inCharge;
        }

        public Project.Company getCompany() {
            return company;
        }
    }

    /**
     * A salesperson of the company (a user), as listed by the cloud functions.
     */
    public static class SalesPeople implements Serializable {
        private String objectId;
        private String name;
        private String lastName;
        private File photo;

        public String getObjectId() {
            return objectId;
        }

        public String getName() {
            return name;
        }

        public String getLastName() {
            return lastName;
        }

        public File getPhoto() {
            return photo;
        }
    }

    /**
     * A client address; tipo is "CASA" or "OFICINA".
     */
    public static class Address implements Serializable {
        private String tipo;
        private String direccionUno;
        private String direccionDos;

        public String getTipo() {
            return tipo;
        }

        public void setTipo(String tipo) {
            this.tipo = tipo;
        }

        public String getDireccionUno() {
            return direccionUno;
        }

        public void setDireccionUno(String direccionUno) {
            this.direccionUno = direccionUno;
        }

        public String getDireccionDos() {
            return direccionDos;
        }

        public void setDireccionDos(String direccionDos) {
            this.direccionDos = direccionDos;
        }
    }

    /**
     * A Parse file as it arrives in JSON: {"__type":"File","name":..,"url":..}.
     */
    public static class File implements Serializable {
        /**
         * The only field declared for a file; MediaPlayerActivity loads pictures from it with
         * Picasso.
         */
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * A Parse date as it arrives in JSON: {"__type":"Date","iso":..}.
     */
    public static class Date implements Serializable {
        /**
         * The date stays as ISO 8601 text; nothing here parses it.
         */
        private String iso;

        public String getIso() {
            return iso;
        }
    }
}
