/*
 * Models one cashback program: it is parsed from a server JSON object, passed between Android
 * components as a Parcelable, and ranked by its commissions. parseProgramFromJsonObj reads the
 * JSON by hand, rejects objects that lack required keys, and collects the id lists plus nested
 * Commission and ProgramAttribute objects. It hands all of these to Builder, whose build() passes
 * the builder's references to the private constructor. All fields are fixed after construction
 * except the currency id. writeToParcel and the Parcel constructor must keep the same field order.
 * The cashback methods walk the commission list to pick maxima (and, in getCashbackRate, a minimum
 * too), falling back to 0 when nothing qualifies.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.evdenix.skidkaru.utils.DebugLog;

/**
 * Natural ordering via compareTo uses the display name alone, so two programs with different ids
 * but names equal in any letter case compare as 0.
 */
public class Program implements Parcelable, Comparable<Program> {

    private static final String JSON_PROGRAM_ID = "program_id";
    private static final String JSON_PROGRAM_DISPLAY_NAME = "display_name";
    private static final String JSON_PROGRAM_DESCRIPTION = "description";
    private static final String JSON_PROGRAM_CURRENCY_ID = "currency_id";
    private static final String JSON_PROGRAM_LOGO_PATH = "logo_path";
    private static final String JSON_PROGRAM_KEYWORDS = "keywords";
    private static final String JSON_PROGRAM_URI_CODE = "uri_code";
    private static final String JSON_PROGRAM_MOBILE_DISALLOWED = "mobile_disallowed";
    private static final String JSON_PROGRAM_ATTRIBUTES = "attributes";

    private static final String JSON_PROGRAM_CATEGORIES = "categories";
    private static final String JSON_PROGRAM_COUNTRIES = "countries";
    private static final String JSON_PROGRAM_COMMISSIONS = "commissions";
    private static final String JSON_PROGRAM_COMMISSIONS_NOTE = "commissions_note";
    private static final String JSON_PROGRAM_PROMOCODES = "promocodes";

    //INFO: this constant define the indexs in array[2] of min and max cashback %
    private static final int INDEX_CASH_RATE_MIN = 0;
    private static final int INDEX_CASH_RATE_MAX = 1;

    /**
     * INFO: this is special list programID
     * which must not be processed at all
     */
    private static final ArrayList<Integer> FAILED_PROGRAM_ID = new ArrayList<>(Arrays.asList(0));

    @SerializedName(JSON_PROGRAM_CATEGORIES)
    private final List<Integer> mListCategory;
    @SerializedName(JSON_PROGRAM_COUNTRIES)
    private final List<Integer> mListCountry;
    @SerializedName(JSON_PROGRAM_COMMISSIONS)
    private final List<Commission> mListCommission;
    @SerializedName(JSON_PROGRAM_PROMOCODES)
    private final List<Integer> mListPromocode;

    @SerializedName(JSON_PROGRAM_COMMISSIONS_NOTE)
    private final String mCommissionNote;
    @SerializedName(JSON_PROGRAM_LOGO_PATH)
    private final String mLogoPath;
    @SerializedName(JSON_PROGRAM_DESCRIPTION)
    private final String mDescription;
    @SerializedName(JSON_PROGRAM_DISPLAY_NAME)
    private final String mDisplayName;
    @SerializedName(JSON_PROGRAM_KEYWORDS)
    private final String mSearchWord;
    @SerializedName(JSON_PROGRAM_URI_CODE)
    private final String mUriCode;

    @SerializedName(JSON_PROGRAM_ID)
    private final int mProgramId;
    /**
     * Not final, unlike the other fields, because setCurrencyId can replace it after construction.
     */
    @SerializedName(JSON_PROGRAM_CURRENCY_ID)
    private int mCurrencyId;
    @SerializedName(JSON_PROGRAM_MOBILE_DISALLOWED)
    private final int mIsMobileDisallowed;

    @SerializedName(JSON_PROGRAM_ATTRIBUTES)
    private final ProgramAttribute mProgramAttribute;

    /**
     * Takes the builder's references as they are, so lists given to the Builder are shared with
     * the Program, and any builder field never set arrives as null or 0.
     */
    private Program(Builder builder) {
        mListCategory = builder.mBListCategory;
        mListCountry = builder.mBListCountry;
        mListCommission = builder.mBListCommission;
        mListPromocode = builder.mBListPromocode;
        mLogoPath = builder.mBLogoPath;
        mDescription = builder.mBDescription;
        mCommissionNote = builder.mBCommissionNote;
        mDisplayName = builder.mBDisplayName;
        mSearchWord = builder.mBSearchWord;
        mUriCode = builder.mBUriCode;
        mProgramId = builder.mBProgramId;
        mCurrencyId = builder.mBCurrencyId;
        mIsMobileDisallowed = builder.mBIsMobileDisallowed;
        mProgramAttribute = builder.mBProgramAttribute;
    }

    /**
     * Rebuilds a Program in exactly the order writeToParcel wrote it: three Integer lists, the
     * typed Commission list, six strings, three ints, then the attribute. Any change on one side
     * must be mirrored on the other, or every later read is shifted.
     */
    protected Program(Parcel in) {
        // The Integer lists are read into fresh ArrayLists, so after unparceling they are no
        // longer the list objects the sender held.
        mListCategory = new ArrayList<>();
        in.readList(mListCategory, Integer.class.getClassLoader());
        mListCountry = new ArrayList<>();
        in.readList(mListCountry, Integer.class.getClassLoader());
        mListPromocode = new ArrayList<>();
        in.readList(mListPromocode, Integer.class.getClassLoader());

        // Commission.CREATOR rebuilds each element, which only works because writeToParcel used
        // writeTypedList for this list.
        mListCommission = in.createTypedArrayList(Commission.CREATOR);

        mCommissionNote = in.readString();
        mLogoPath = in.readString();
        mDescription = in.readString();
        mDisplayName = in.readString();
        mSearchWord = in.readString();
        mUriCode = in.readString();

        mProgramId = in.readInt();
        mCurrencyId = in.readInt();
        mIsMobileDisallowed = in.readInt();


        // The attribute was written with writeParcelable, so it is read back with the
        // ProgramAttribute class loader, and a null attribute comes back as null.
        mProgramAttribute = in.readParcelable(ProgramAttribute.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the layout the Parcel constructor reads back.
        dest.writeList(mListCategory);
        dest.writeList(mListCountry);
        dest.writeList(mListPromocode);

        dest.writeTypedList(mListCommission);

        dest.writeString(mCommissionNote);
        dest.writeString(mLogoPath);
        dest.writeString(mDescription);
        dest.writeString(mDisplayName);
        dest.writeString(mSearchWord);
        dest.writeString(mUriCode);

        dest.writeInt(mProgramId);
        dest.writeInt(mCurrencyId);
        dest.writeInt(mIsMobileDisallowed);

        // flags are forwarded so the nested attribute is written in the same write context as this
        // object.
        dest.writeParcelable(mProgramAttribute, flags);
    }

    /**
     * Used by Android to recreate Programs, and arrays of them, from a Parcel; Parcelable looks it
     * up by the public static name CREATOR.
     */
    public final static Creator<Program> CREATOR = new Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel in) {
            return new Program(in);

        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };

    /**
     * parses a Program from a json object
     *
     * @param jsonProgramObj
     * @return Program object, or null if the data is not valid
     */
    public static Program parseProgramFromJsonObj(JsonObject jsonProgramObj) {


        // Lists start empty, so an optional array that is missing, or whose entries are all
        // skipped, still yields an empty list rather than null.
        List<Integer> listCategory = new ArrayList<>();
        List<Integer> listCountry = new ArrayList<>();
        List<Integer> listPromocode = new ArrayList<>();
        List<Commission> listCommission = new ArrayList<>();

        Builder builderProgram = new Builder();

        //if json is not resonable / Data illogical - use default set
        int pr_id = 0;

        // Defaults for optional keys: a missing description, keywords or logo path becomes an
        // empty string, and a missing currency_id becomes 0.
        String program_name = "";
        String program_description = "";
        String program_search_word = "";
        String pr_logo_path = "";

        int currency_id = 0;

        // Any getAsInt or getAsString below can throw, for example on a non-numeric string under
        // program_id, and a null jsonProgramObj fails on the first has call; every such exception
        // lands in the catch and the method returns null.
        try {
            // Rejection rules, in order: program_id missing or not a primitive, an id found in
            // FAILED_PROGRAM_ID, display_name missing, categories not an array, commissions not an
            // array; each case logs and returns null.
            if ((jsonProgramObj.has(JSON_PROGRAM_ID))
                    && (jsonProgramObj.get(JSON_PROGRAM_ID).isJsonPrimitive())) {
                pr_id = jsonProgramObj.get(JSON_PROGRAM_ID).getAsInt();
            } else {
                Log.e("parse_app_data_json", "program: FAILED JSON" + JSON_PROGRAM_ID);
                return null;
            }

            //INFO: check valid program data
            //program ID zero its mean data is not resonable/Wrong
            if (FAILED_PROGRAM_ID.contains(pr_id)) {
                Log.e("parse_app_data_json", "program: FAILED " + JSON_PROGRAM_ID + " |" + "mProgramId = " + pr_id);
                return null;
            }

            if ((jsonProgramObj.has(JSON_PROGRAM_DISPLAY_NAME))
                    && (jsonProgramObj.get(JSON_PROGRAM_DISPLAY_NAME).isJsonPrimitive())) {
                program_name = jsonProgramObj.get(JSON_PROGRAM_DISPLAY_NAME).getAsString();
            } else {
                Log.e("parse_app_data_json", "program: FAILED JSON " + JSON_PROGRAM_DISPLAY_NAME + " |" + "mProgramId = " + pr_id);
                return null;
            }

            // The next four keys are optional; when one is absent or not a primitive, the default
            // set above remains.
            if ((jsonProgramObj.has(JSON_PROGRAM_DESCRIPTION))
                    && (jsonProgramObj.get(JSON_PROGRAM_DESCRIPTION).isJsonPrimitive())) {
                program_description = jsonProgramObj.get(JSON_PROGRAM_DESCRIPTION).getAsString();
            }

            if ((jsonProgramObj.has(JSON_PROGRAM_KEYWORDS))
                    && (jsonProgramObj.get(JSON_PROGRAM_KEYWORDS).isJsonPrimitive())) {
                program_search_word = jsonProgramObj.get(JSON_PROGRAM_KEYWORDS).getAsString();
            }

            if ((jsonProgramObj.has(JSON_PROGRAM_CURRENCY_ID))
                    && (jsonProgramObj.get(JSON_PROGRAM_CURRENCY_ID).isJsonPrimitive())) {
                currency_id = jsonProgramObj.get(JSON_PROGRAM_CURRENCY_ID).getAsInt();
            }

            if ((jsonProgramObj.has(JSON_PROGRAM_LOGO_PATH))
                    && (jsonProgramObj.get(JSON_PROGRAM_LOGO_PATH).isJsonPrimitive())) {
                pr_logo_path = jsonProgramObj.get(JSON_PROGRAM_LOGO_PATH).getAsString();
            }

            //5. category cycle
            if ((jsonProgramObj.has(JSON_PROGRAM_CATEGORIES))
                    && (jsonProgramObj.get(JSON_PROGRAM_CATEGORIES).isJsonArray())) {

                JsonArray arrayCategory = jsonProgramObj.get(JSON_PROGRAM_CATEGORIES).getAsJsonArray();
                // Only primitive entries are kept, so nested arrays, objects and JSON nulls are
                // dropped silently ([3, null, 7] yields [3, 7]), while a primitive that is not a
                // number, such as "x", throws and fails the whole parse.
                for (int iCat = 0; iCat < arrayCategory.size(); iCat++) {

                    if (arrayCategory.get(iCat).isJsonPrimitive()) {
                        listCategory.add(arrayCategory.get(iCat).getAsInt());
                    }

                }
            } else {
                Log.e("parse_app_data_json", "program: FAILED JSON " + JSON_PROGRAM_CATEGORIES + " |" + "mProgramId = " + pr_id);
                return null;
            }

            //6. country cycle
            if ((jsonProgramObj.has(JSON_PROGRAM_COUNTRIES))
                    && (jsonProgramObj.get(JSON_PROGRAM_COUNTRIES).isJsonArray())) {

                // Unlike categories, countries and promocodes are optional: without the array the
                // list stays empty and parsing continues.
                JsonArray arrayCountry = jsonProgramObj.get(JSON_PROGRAM_COUNTRIES).getAsJsonArray();

                for (int iCountry = 0; iCountry < arrayCountry.size(); iCountry++) {

                    if (arrayCountry.get(iCountry).isJsonPrimitive())
                        listCountry.add(arrayCountry.get(iCountry).getAsInt());
                }
            }

            //8. promocode cycle
            if ((jsonProgramObj.has(JSON_PROGRAM_PROMOCODES))
                    && (jsonProgramObj.get(JSON_PROGRAM_PROMOCODES).isJsonArray())) {

                JsonArray arrayPromo = jsonProgramObj.get(JSON_PROGRAM_PROMOCODES).getAsJsonArray();

                for (int iPromo = 0; iPromo < arrayPromo.size(); iPromo++) {
                    if (arrayPromo.get(iPromo).isJsonPrimitive())
                        listPromocode.add(arrayPromo.get(iPromo).getAsInt());
                }
            }

            //7. commissons cycle
            if ((jsonProgramObj.has(JSON_PROGRAM_COMMISSIONS))
                    && (jsonProgramObj.get(JSON_PROGRAM_COMMISSIONS).isJsonArray())) {

                // The commissions array is required but may be empty; entries that are not
                // objects, or that Commission.parseCommissionFromJsonObj returns null for, are
                // skipped, so a program can still be built with no commissions.
                JsonArray arrayComission = jsonProgramObj.get(JSON_PROGRAM_COMMISSIONS).getAsJsonArray();
                for (int iCom = 0; iCom < arrayComission.size(); iCom++) {

                    if (arrayComission.get(iCom).isJsonObject()) {

                        Commission iCommission = Commission.parseCommissionFromJsonObj(
                                arrayComission.get(iCom).getAsJsonObject());

                        if (iCommission != null)
                            listCommission.add(iCommission);
                    }
                }

            } else {
                Log.e("parse_app_data_json", "program: FAILED JSON " + JSON_PROGRAM_COMMISSIONS + " |" + "mProgramId = " + pr_id);
                return null;
            }


            // The attribute is optional and stays null when absent, so callers of
            // getProgramAttribute must allow for null; when present, ProgramAttribute fills any
            // missing section with an empty item.
            ProgramAttribute programAttribute = null;
            if ((jsonProgramObj.has(JSON_PROGRAM_ATTRIBUTES))
                    && (jsonProgramObj.get(JSON_PROGRAM_ATTRIBUTES).isJsonObject())) {
                programAttribute = ProgramAttribute.parseProgramAttrFromJsonObj(jsonProgramObj.get(JSON_PROGRAM_ATTRIBUTES).getAsJsonObject());
            }


            // Commission note, uri code and the mobile-disallowed flag are never set here, so a
            // parsed Program carries null, null and 0 for them.
            return builderProgram.setProgramId(pr_id)
                    .setDisplayName(program_name)
                    .setDescription(program_description)
                    .setCurrencyId(currency_id)
                    .setLogoPath(pr_logo_path)
                    .setSearchWord(program_search_word)
                    .setListCategory(listCategory)
                    .setListCountry(listCountry)
                    .setListCommission(listCommission)
                    .setListPromocode(listPromocode)
                    .setProgramAttribute(programAttribute)
                    .build();

        } catch (Exception e) {
            // Failures here go through DebugLog rather than Log.e, unlike the validation branches
            // above, and the method then falls through to return null.
            DebugLog.d("parse_app_data_json", "exception = " + e.toString());
            DebugLog.d("parse_app_data_json", "mProgramId = " + pr_id + " |" + "Program_name =" + program_name);
        }

        return null;
    }

    /**
     * class which construct Program
     */
    public static class Builder {

        /**
         * Every builder field starts as null or 0 and changes only through its setter; build() may
         * be called repeatedly, and each Program it makes shares the same list references.
         */
        private int mBProgramId;

        private List<Integer> mBListCategory;
        private List<Integer> mBListCountry;
        private List<Commission> mBListCommission;
        private List<Integer> mBListPromocode;
        private String mBLogoPath;
        private String mBDescription;
        private String mBCommissionNote;
        private String mBDisplayName;

        private String mBSearchWord;
        public String mBUriCode;
        public int mBIsMobileDisallowed;
        public ProgramAttribute mBProgramAttribute;

        private int mBCurrencyId;

        public Builder() {
        }

        public Program build() {
            return new Program(this);
        }

        public Builder setListCategory(List<Integer> listCategory) {
            mBListCategory = listCategory;
            return this;
        }

        public Builder setListCountry(List<Integer> listCountry) {
            mBListCountry = listCountry;
            return this;
        }

        public Builder setListCommission(List<Commission> listCommission) {
            mBListCommission = listCommission;
            return this;
        }

        public Builder setListPromocode(List<Integer> listPromocode) {
            mBListPromocode = listPromocode;
            return this;
        }

        public Builder setCommissionNote(String commissionNote) {
            mBCommissionNote = commissionNote;
            return this;
        }

        public Builder setLogoPath(String logoPath) {
            mBLogoPath = logoPath;
            return this;
        }

        public Builder setDescription(String description) {
            mBDescription = description;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            mBDisplayName = displayName;
            return this;
        }


        public Builder setSearchWord(String searchWord) {
            mBSearchWord = searchWord;
            return this;
        }

        public Builder setBUriCode(String uriCode) {
            mBUriCode = uriCode;
            return this;
        }

        public Builder setProgramId(int programId) {
            mBProgramId = programId;
            return this;
        }

        public Builder setCurrencyId(int currencyId) {
            mBCurrencyId = currencyId;
            return this;
        }

        public Builder setBIsMobileDisallowed(int isMobileDisallowed) {
            mBIsMobileDisallowed = isMobileDisallowed;
            return this;
        }

        public Builder setProgramAttribute(ProgramAttribute programAttribute) {
            mBProgramAttribute = programAttribute;
            return this;
        }

    } //--END CLASS BUILDER--


    /**
     * Returns the stored list itself, so changes made by the caller alter this Program; the other
     * list getters behave the same way.
     */
    public List<Integer> getListCategory() {
        return mListCategory;
    }

    public List<Integer> getListCountry() {
        return mListCountry;
    }

    public List<Integer> getListPromocode() {
        return mListPromocode;
    }

    public List<Commission> getListCommission() {
        return mListCommission;
    }

    /**
     * its define commission how it be solid percent
     * Commission is percent if Percent OR PercentMin OR PercentMax var != 0
     *
     * @return commission is percent??
     */
    public boolean isCommissionPercent() {
        // One non-null commission with a nonzero percent, percent min or percent max makes the
        // whole program percent-based, and a null or empty list gives false; commissions (fix 100)
        // and (percent max 5) give true.
        List<Commission> listCommision = this.getListCommission();

        if ((listCommision != null) && (listCommision.size() > 0)) {

            for (Commission iterCommission : listCommision) {

                if ((iterCommission != null)
                        && ((iterCommission.getRatePercent() != 0.0)
                        || (iterCommission.getRatePercentMin() != 0.0)
                        || (iterCommission.getRatePercentMax() != 0.0))) {

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * return if program cashback should represent in % Rate
     * it's happen then program have valid parameter RatePercentMax
     *
     * @return isRatePercentMax
     */
    public boolean isCommissionRate() {

        // Narrower than isCommissionPercent: only a nonzero percent max counts, so a commission
        // with just a percent of 3 makes isCommissionPercent true but this false.
        List<Commission> listCommision = this.getListCommission();

        if ((listCommision != null) && (listCommision.size() > 0)) {
            for (Commission iterCommission : listCommision) {
                if ((iterCommission != null) && (iterCommission.getRatePercentMax() != 0.0)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * get cashback fix or percent (calculate maximum of fixed ot percent)
     *
     * @return double cashback
     */
    public double getCashbackFixOrPercent() {
        // The mode is set for the whole program by isCommissionPercent, re-evaluated on each pass;
        // then the largest plain percent or the largest fixed rate wins. With (percent 4) and (fix
        // 200), the percent entry puts the program in percent mode, the fixed entry's percent is
        // 0, and the result is 4. Commissions that set only percent min and max also select
        // percent mode and yield 0, and since the value starts at 0, negative rates never show.
        double cashBack = 0;

        List<Commission> listCommision = this.getListCommission();

        if ((listCommision != null) && (listCommision.size() > 0)) {
            for (Commission iterCommission : listCommision) {

                if (iterCommission != null) {
                    if (this.isCommissionPercent()) {
                        if (iterCommission.getRatePercent() > cashBack) {
                            cashBack = iterCommission.getRatePercent();
                        }
                    } else {
                        if (iterCommission.getRateFix() > cashBack) {
                            cashBack = iterCommission.getRateFix();
                        }
                    }
                }
            }
        }

        return cashBack;
    }

    /**
     * return cashback max and cashback minimum - OBJECT get from server
     * Cashback Program can be : 0.05% - 19%
     * so cashback rate must be stored in 2 value MIN-MAX
     *
     * @return double[] = CashbackRateMinMax
     */
    public double[] getCashbackRate() {
        // Without a percent max anywhere this returns {0.0, 0.0} unchanged. A new array is
        // returned on each call.
        double[] arrRate = {0.0, 0.0};

        if (this.isCommissionRate()) {

            List<Commission> listCommision = this.getListCommission();
            if ((listCommision != null) && (listCommision.size() > 0)) {

                // Every non-null commission takes part, including fixed-only ones, whose zero min
                // and max are absorbed by the unset checks below.
                for (Commission iterCommission : listCommision) {

                    if (iterCommission != null) {
                        double iRateMin = iterCommission.getRatePercentMin();
                        double iRateMax = iterCommission.getRatePercentMax();

                        // A minimum of 0.0 counts as unset, so the result depends on order: (min
                        // 0, max 5) then (min 3, max 8) gives min 3, while the reverse order sets
                        // 3 first and then lowers it to 0.
                        if ((arrRate[INDEX_CASH_RATE_MIN] == 0.0)
                                || (iRateMin < arrRate[INDEX_CASH_RATE_MIN])) {
                            arrRate[INDEX_CASH_RATE_MIN] = iRateMin;
                        }

                        // A maximum of 0.0 counts as unset too, and the maximum only grows after
                        // that. For example, (min 2, max 10) and (min 1, max 15) give {1, 15},
                        // while a single (0.05, 0.5) gives {0.05, 0.5}.
                        if ((arrRate[INDEX_CASH_RATE_MAX] == 0.0)
                                || (iRateMax > arrRate[INDEX_CASH_RATE_MAX])) {
                            arrRate[INDEX_CASH_RATE_MAX] = iRateMax;
                        }
                    }
                }
            }
        }

        return arrRate;
    }

    /**
     * get cashback for CompareActivity (calculate maximum of fixed) - RUSSIAN CURRENCY value!
     *
     * @return double cashback
     */
    public double getCashbackForCompareCurrency() {
        // Each commission offers its rouble fixed rate, or its plain fixed rate when the rouble
        // one is 0, and the largest offer wins; (rub 150, fix 2) and (rub 0, fix 300) give 300.
        double cashBack = 0;

        List<Commission> listCommision = this.getListCommission();

        if ((listCommision != null) && (listCommision.size() > 0)) {

            for (Commission iterCommission : listCommision) {

                if (iterCommission != null) {

                    if (iterCommission.getRateFixRub() != 0) {
                        if (iterCommission.getRateFixRub() > cashBack) {
                            cashBack = iterCommission.getRateFixRub();
                        }
                    } else {
                        if (iterCommission.getRateFix() > cashBack) {
                            cashBack = iterCommission.getRateFix();
                        }
                    }
                }
            }
        }

        return cashBack;
    }

    /**
     * get cashback for CompareActivity (calculate maximum of % fixed)
     *
     * @return double cashback
     */
    public double getCashbackForComparePercent() {
        // Each commission offers its plain percent, or its percent max when the percent is 0, with
        // percent min ignored, and the largest offer wins; (percent 3) and (percent 0, max 12)
        // give 12, and fixed-only commissions give 0.
        double cashBack = 0;

        List<Commission> listCommision = this.getListCommission();

        if ((listCommision != null) && (listCommision.size() > 0)) {

            for (Commission iterCommission : listCommision) {

                if (iterCommission != null) {

                    if (iterCommission.getRatePercent() != 0) {

                        if (iterCommission.getRatePercent() > cashBack) {
                            cashBack = iterCommission.getRatePercent();
                        }

                    } else if (iterCommission.getRatePercentMax() != 0) {

                        if (iterCommission.getRatePercentMax() > cashBack) {
                            cashBack = iterCommission.getRatePercentMax();
                        }
                    }
                }
            }
        }

        return cashBack;
    }

    public String getLogoPath() {
        return mLogoPath;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getSearchWord() {
        return mSearchWord;
    }

    public int getProgramId() {
        return mProgramId;
    }

    public int getCurrencyId() {
        return mCurrencyId;
    }

    public String getCommissionNote() {
        return mCommissionNote;
    }

    public String getUriCode() {
        return mUriCode;
    }

    public int getIsMobileDisallowed() {
        return mIsMobileDisallowed;
    }

    /**
     * The only setter on Program; the new value is what writeToParcel sends from then on.
     */
    public void setCurrencyId(int currencyId) {
        this.mCurrencyId = currencyId;
    }

    public ProgramAttribute getProgramAttribute() {
        return mProgramAttribute;
    }

    @Override
    public int compareTo(Program o) {
        // Requires both display names to be non-null; programs from parseProgramFromJsonObj always
        // have one, but a Builder or Parcel instance without a name throws NullPointerException
        // here.
        return getDisplayName().compareToIgnoreCase(o.getDisplayName());
    }
}
