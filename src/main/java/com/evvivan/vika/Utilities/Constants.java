/*
 * Groups the app's fixed values: storage path parts, media type names, screen tags, method name
 * strings, server error texts, validation patterns, roles and two lookup maps. Every member is
 * static. The static block fills the two maps once, when the class is first loaded, and wraps them
 * read-only.
 */
package com.evvivan.vika.Utilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Declaration of constants used throughout the application
 */
public class Constants {

    /**
     * These two are joined by plain concatenation elsewhere, so FOLDER carries the leading slash
     * and ROOT_LOCATION ends without one.
     */
    public static final String ROOT_LOCATION = "/sdcard";
    public static final String FOLDER = "/VikaSolutions";
    public static final String DEMO_PROJECTS = "demoProjects";
    public static final String SIGNUP_URL = "http://www.sales-room.example/signup";
    public static final String TERMS_URL = "https://www.sales-room.example/terminos-y-condiciones";
    public static final String ADVISOR_URL = "http://www.solutions-company.example/en/index.php/contacto";
    public static final String VENDIDO = "vendido";
    public static final String LOW_STORAGE = "Ha ocurrido un error";
    /**
     * Built from language "es" and country "CO", as one instance shared by all readers.
     */
    public static final Locale LOCALE_COLOMBIA = new Locale("es", "CO");
    public static final String PROJECT = "PROJECT";
    public static final String IMAGE_POSITION = "IMAGE_POSITION";
    public static final String VIDEO_URL = "Video_Url";
    public static final String MEDIA_TYPE = "MEDIA_TYPE";
    /**
     * The media type values differ in case and style, such as "planta-grafica" next to "PICTURE",
     * so any comparison must use the exact spelling.
     */
    public static final String MEDIA_TYPE_RENDER = "render";
    public static final String MEDIA_TYPE_PLANTA = "planta-grafica";
    public static final String MEDIA_TYPE_PICTURE = "PICTURE";
    public static final String MEDIA_TYPE_PICTURE_LIST = "PICTURE_LIST";
    public static final String MEDIA_TYPE_YOUTUBE_VIDEO = "YOUTUBE_VIDEO";
    public static final String MEDIA_TYPE_VIDEO = "VIDEO";
    public static final String MEDIA_TYPE_AR = "ar";
    public static final String MEDIA_TYPE_360_VIDEO = "video360";
    public static final String MEDIA_TYPE_360_PICTURE = "imagen360";
    // Fragments
    public static final String FRAGMENT_UNITS = "FRAGMENT_UNITS";
    /**
     * Each tag value is identical to its constant name.
     */
    public static final String FRAGMENT_PROJECTS = "FRAGMENT_PROJECTS";
    public static final String FRAGMENT_ACTIVIDADES = "FRAGMENT_ACTIVIDADES";
    public static final String FRAGMENT_NEW_NOTE = "FRAGMENT_NEW_NOTE";
    public static final String FRAGMENT_REPORTES = "FRAGMENT_REPORTES";
    public static final String FRAGMENT_LEADS = "FRAGMENT_LEADS";
    public static final String FRAGMENT_EDIT_LEAD = "FRAGMENT_EDIT_LEAD";
    public static final String FRAGMENT_LEAD_DETAIL = "FRAGMENT_LEAD_DETAIL";
    public static final String FRAGMENT_NEW_LEAD = "FRAGMENT_NEW_LEAD";
    public static final String FRAGMENT_ADD_PERSON = "FRAGMENT_ADD_PERSON";
    public static final String FRAGMENT_TUTORIAL = "FRAGMENT_TUTORIAL";
    public static final String FRAGMENT_RENDERS = "FRAGMENT_RENDERS";
    public static final String FRAGMENT_PLANTS = "FRAGMENT_PLANTS";
    public static final String FRAGMENT_PRODUCTS = "FRAGMENT_PRODUCTS";
    public static final String FRAGMENT_EVENTOS = "FRAGMENT_EVENTOS";
    public static final String FRAGMENT_INMERSION = "FRAGMENT_INMERSION";
    public static final String FRAGMENT_TOUR = "FRAGMENT_TOUR";
    public static final String FRAGMENT_AR = "FRAGMENT_AR";
    public static final String FRAGMENT_VIDEO360 = "FRAGMENT_VIDEO360";
    public static final String FRAGMENT_SELECT_PROJECT = "FRAGMENT_SELECT_PROJECT";
    public static final String FRAGMENT_SELECT_UNIT = "FRAGMENT_SELECT_UNIT";
    public static final String FRAGMENT_UP_DETAIL = "FRAGMENT_UP_DETAIL";
    public static final String FRAGMENT_UNIT_DETAIL = "FRAGMENT_UNIT_DETAIL";
    public static final String NAVIGATION_BAR_FRAGMENT = "NAVIGATION_BAR_FRAGMENT";

    public static final String PROJECT_LIST = "PROJECT_LIST";
    public static final String PERMISSION_REQUIRED = "PERMISSION_REQUIRED";
    public static final String TYPE_MAIL = "TYPE_MAIL";
    /**
     * Several values differ from their constant names; for example, this one holds
     * "contactsAdquiredData" and SALES_ACTIVITIES_BY_USER holds "vendedorActivitiesByUser". Search
     * by value when tracing a call.
     */
    public static final String CONTACTS_ACCQUIRED_DATA_METHOD = "contactsAdquiredData";
    /**
     * Each of these holds the exception class name, a colon and then the message text, so only a
     * string with that exact prefix and message is equal to it.
     */
    public static final String USER_NOT_FOUND = "com.parse.ParseRequest$ParseRequestException: error - user not found";
    public static final String INCORRECT_FIELDS = "com.parse.ParseRequest$ParseRequestException: error - incorrect fields";
    public static final String INVALID_USERNAME_PASSWORD = "com.parse.ParseRequest$ParseRequestException: Invalid username/password.";
    public static final String REMEMBER_PASSWORD = "REMEMBER_PASSWORD";
    /**
     * TOTAL_SALES_DATA further down holds this same value.
     */
    public static final String TOTAL_SALES_DATA_METHOD = "totalsalesData";
    public static final String SOLD_UNITS_DATA_METHOD = "soldUnitsData";
    private static final String PARSE_BAD_JSON_RESPONSE = "com.parse.ParseRequest$ParseRequestException: bad json response";
    /**
     * The vendedor-prefixed values are counterparts of the admin-prefixed ones, such as
     * vendedorGetClient next to adminGetClient.
     */
    public static final String VENDEDOR_CLIENTS_BY_USER = "vendedorClientsByUser";
    public static final String SALES_ACTIVITIES_BY_USER = "vendedorActivitiesByUser";
    public static final String ADMIN_CONTACTS_ACCQUIRED_DATA_METHOD = "adminContactsAdquiredData";
    public static final String ADMIN_TOTAL_SALES_DATA_METHOD = "adminTotalsalesData";
    public static final String ADMIN_SOLD_UNITS_DATA_METHOD = "adminSoldUnitsData";
    public static final String ADMIN_ACTIVITIES_BY_USER = "adminActivitiesByCompany";
    public static final String ADMIN_GET_CLIENT = "adminGetClient";
    public static final String ADMIN_UPDATE_CLIENT = "adminUpdateClient";
    public static final String ADMIN_UPDATE_INTEREST = "adminUpdateClientInterest";
    public static final String ADMIN_CREATE_CLIENT = "adminCreateClient";
    public static final String ADMIN_INTERESTS_BY_CLIENT = "adminInterestsByClient";
    public static final String ADMIN_ACTIVITIES_BY_CLIENT = "adminActivitiesByClient";
    public static final String ADMIN_CREATE_INTEREST = "adminCreateClientInterest";
    public static final String ADMIN_CLIENTS_BY_COMPANY = "adminClientsByCompany";
    public static final String ADMIN_USERS_BY_COMPANY = "adminUsersByCompany";
    public static final String ADMIN_SALESPEOPLE_BY_COMPANY = "adminSalesmenByCompany";
    public static final String GET_EVENTS = "getEvents";
    public static final String SEND_RESET_PASSWORD = "sendresetpasswordemail";
    public static final String SALES_UPDATE_INTEREST = "vendedorUpdateClientInterest";
    public static final String UPDATE_CLIENT = "vendedorUpdateClient";
    public static final String SALES_CREATE_INTEREST = "vendedorCreateClientInterest";
    public static final String CREATE_CLIENT = "vendedorCreateClient";
    public static final String NOTE_SALESPEOPLE_LIST = "noteSalesmenList";
    public static final String NOTE_CLIENT_LIST = "noteClientsList";
    public static final String SALES_ACTIVITIES_BY_CLIENT = "vendedorActivitiesByClient";
    public static final String GET_CLIENT = "vendedorGetClient";
    public static final String INTERESTS_BY_CLIENT = "vendedorInterestsByClient";
    public static final String PROJECTS_BY_COMPANY = "projectsByCompany";
    public static final String UNITS_BY_PROJECT = "unitsByProject";
    public static final String RENDERS_BY_PROJECT = "rendersByProject";
    public static final String PLANTAS_BY_PROJECT = "planosByProject";
    public static final String VIDEO_360_BY_PROJECT = "videos360ByProject";
    public static final String TOURS_BY_PROJECT = "toursByProject";
    public static final String INMERSIONS_BY_PROJECT = "inmersionByProject";
    public static final String AR_BY_PROJECT = "arByProject";
    public static final String CREATE_FIREBASE_TOKEN = "createFirebaseToken";
    public static final String CREATE_NOTE = "createNote";
    public static final String UPDATE_NOTE = "updateNote";
    public static final String CLIENT_INTEREST_STATUS_BY_COMPANY = "clientInterestStatusByCompany";

    /**
     * Accepts only 5 to 20 ASCII letters, with no digits or accents; "abc" fails for being too
     * short.
     */
    public static final String REGEX_USERNAME = "^[a-zA-Z]{5,20}$";
    /**
     * Accepts 4 to 20 characters drawn from accented and plain letters, digits, whitespace and the
     * listed symbols. The escaped hyphen inside the class is a literal hyphen, not a range.
     */
    public static final String REGEX_PASSWORD = "^[áàãâäéèêëíìîïóòõôöúùûüÁÀÃÂÄÉÈÊËÍÌÎÏÓÒÕÖÔÚÙÛÜÝýỲỳŶŷŸÿỸỹçÇñÑa-zA-Z0-9.,;_·#$~%&¬=*+\\-?¿¡!^<>\\s]{4,20}$";
    /**
     * Accepts 1 to 80 letters, accented ones included, and whitespace; any digit fails.
     */
    public static final String REGEX_NAME = "^[áàãâäéèêëíìîïóòõôöúùûüÁÀÃÂÄÉÈÊËÍÌÎÏÓÒÕÖÔÚÙÛÜÝýỲỳŶŷŸÿỸỹçÇñÑa-zA-Z\\s]{1,80}$";
    /**
     * Like REGEX_NAME, but it also allows digits, period, comma, hyphen and "#".
     */
    public static final String REGEX_COMPANY_NAME = "^[áàãâäéèêëíìîïóòõôöúùûüÁÀÃÂÄÉÈÊËÍÌÎÏÓÒÕÖÔÚÙÛÜÝýỲỳŶŷŸÿỸỹçÇñÑa-zA-Z0-9.,\\s\\-#]{1,80}$";
    /**
     * This pattern and the next three are identical: 1 to 50 ASCII letters, digits, period, comma,
     * whitespace or hyphen, with no accented letters.
     */
    public static final String REGEX_PROJECT_ARCHIVE_DESCRIPTION = "^[a-zA-Z0-9.,\\s\\-]{1,50}$";
    public static final String REGEX_USER_JOB_POSITION = "^[a-zA-Z0-9.,\\s\\-]{1,50}$";
    public static final String REGEX_UNIT_NAME = "^[a-zA-Z0-9.,\\s\\-]{1,50}$";
    public static final String REGEX_COMPANY_CLIENT_INTEREST_STATUS = "^[a-zA-Z0-9.,\\s\\-]{1,50}$";
    /**
     * Has no length bound, so a single hyphen matches; an empty string does not, because of the
     * "+".
     */
    public static final String REGEX_NATIONAL_IDENTIFICATION = "^[0-9\\-]+$";
    /**
     * Accepts 1 to 12 digits only, with no separators.
     */
    public static final String REGEX_COMPANY_TAX_ID = "^[0-9]{1,12}$";
    /**
     * Everything between the brackets forms one character set, so the pattern accepts 7 to 30
     * characters drawn from digits, whitespace, parentheses, "+", "e", "x", "t", "?" and "*" in
     * any order; "+57 300 1234567" matches.
     */
    public static final String REGEX_PHONE = "^[(0-9+\\s())(e?x?t?(\\d*))]{7,30}$";
    public static final String HIDE = "hide toolbar";
    /**
     * These integer codes are separate from the role strings below.
     */
    public static final int CLIENT = 1;
    public static final int SALES_PEOPLE = 0;
    public static final String ROLE_SALES_PERSON = "salesman";
    public static final String ROLE_ADMIN = "admin";
    public static final String ROLE_CLIENT = "client";
    /**
     * As a compile-time constant it is inlined into every class that reads it, so changing it
     * requires recompiling those classes.
     */
    public static final boolean LOG = true;
    /**
     * Blank final, assigned exactly once in the static block.
     */
    public static final Map<String, String> COUNTRY_CODE;
    public static final String TEST_USER = "test.user@mail.example";
    public static final String TEST_PASS = "TEST_PASSWORD";
    public static final String NOT_CONNECTED = "not connected";
    public static final String TOTAL_SALES_DATA = "totalsalesData";
    public static final String TOP_SALESMEN = "topSalesmen";
    /**
     * Each demo value mirrors a project value with "Demo" inserted, such as rendersByProject and
     * rendersByDemoProject.
     */
    public static final String RENDERS_BY_PROJECT_DEMO = "rendersByDemoProject";
    public static final String INMERSIONS_BY_PROJECT_DEMO = "inmersionByDemoProject";
    public static final String PLANTAS_BY_PROJECT_DEMO = "planosByDemoProject";
    public static final String TOURS_BY_PROJECT_DEMO = "toursByDemoProject";
    public static final String AR_BY_PROJECT_DEMO = "arByDemoProject";
    public static final String VIDEO_360_BY_PROJECT_DEMO = "videos360ByDemoProject";
    public static final String ACTIVITIES_BY_PROJECT_UNIT = "activitiesByProjectUnit";
    public static final String INTERESTS_BY_PROJECT_UNIT = "interestsByProjectUnit";
    public static final int REQUEST_CAMERA = 1001;
    public static final int REQUEST_PHONE_CALL = 87746;
    public static final int REQUEST_WRITE_STORAGE = 2002;
    /**
     * Maps a display label to a number of minutes; it is filled in the static block.
     */
    public static final Map<String, Long> REMINDER_LIST_VALUES;

    /**
     * The ordinals follow the declaration order: NO_SORT is 0, CREATE_DATE is 1 and LAST_NAME is
     * 2.
     */
    public enum SORT {
        NO_SORT, CREATE_DATE, LAST_NAME;
    }

    static {
        // Keys are two-letter country codes and values are digit strings with no leading plus.
        Map<String, String> aMap = new HashMap<>();
        aMap.put("CO", "57");
        aMap.put("US", "1");
        // The wrapper throws UnsupportedOperationException on any put or remove, and no other
        // reference to aMap is kept, so the map cannot change after this point.
        COUNTRY_CODE = Collections.unmodifiableMap(aMap);
        Map<String, Long> reminderListValues = new HashMap<>();
        // Values are in minutes: one hour is 60, one day is 24 × 60 = 1440 and one week is 7 ×
        // 1440 = 10080. HashMap does not keep insertion order, so iterating the keys does not list
        // them from shortest to longest.
        reminderListValues.put("10 minutos", 10L);
        reminderListValues.put("20 minutos", 20L);
        reminderListValues.put("30 minutos", 30L);
        reminderListValues.put("1 hora", 60L);
        reminderListValues.put("1 día", 1440L);
        reminderListValues.put("1 semana", 10080L);
        // Wrapped read-only in the same way as COUNTRY_CODE.
        REMINDER_LIST_VALUES = Collections.unmodifiableMap(reminderListValues);
    }

}
