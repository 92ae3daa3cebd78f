/*
 * Holds one payment request's parameters as public mutable fields, and moves them between
 * components either through an Android Parcel or by a field-by-field copy. Every field starts with
 * a non-null default: empty strings, "0" for the license counters, and button texts looked up
 * through Styles. The Parcel constructor and writeToParcel must read and write the same fields in
 * the same order with the same types. Any added field therefore needs a matching line in both of
 * them and in clone1. CREATOR rebuilds instances from a Parcel by forwarding to the Parcel
 * constructor.
 */
package com.welritro.mtrussliband.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.welritro.mtrussliband.widget.Styles;

/**
 *
 *         This class works as the data structure for the payment params.
 *         Here the fields to be used in the payment engine are defined.
 */
public class MTPayment implements Parcelable {

	/**
	 * Defaults are empty strings rather than null, so checks such as sLicOption.equals("") work on
	 * a freshly built instance; after a Parcel read, a field holds whatever string was written,
	 * null included.
	 */
	public String sPrice = "";
	public String sCurrency = "";
	public String sBillType = "";
	public String sShortCode = "";
	public String sShortCodeExtern = "";
	public String sKeyWord = "";
	public String sTerms = "";
	public String sConfMessage = "";
	public String sLicOption = "";
	public String sLicID = "";

	/**
	 * Defaults to true and crosses a Parcel as a single byte, 1 for true and 0 for false.
	 */
	public boolean bIsIAP = true;
	/**
	 * These license values are strings holding "0" by default, not ints, and are parcelled with
	 * writeString.
	 */
	public String iLicDays = "0";
	public String iLicPlays = "0";
	public String iLicTime = "0";
	public String sTxnID = "";

    /**
     * Field initializers run in both constructors, so Styles.getText is called even when the
     * Parcel constructor then overwrites these texts with the parcelled values.
     */
    public String sTxtOK = Styles.getText("TXT_OK");
    public String sTxtCancel = Styles.getText("TXT_CANCEL");
    public String sTxtTerms = Styles.getText("TXT_TERMS");

    /**
     * Unlike the license fields above, these three are real ints and travel with writeInt/readInt.
     */
    public int iIsFallback = 0;
    public int iFallbackParentID =0;
    public int iLicType = 0;
    public String sGPlaySKU = "";
    public String sGPlayPurchaseType = "";
    public String sGPlayDeveloperPayload = "";
    public String sGPlayPackage = "";
    public String sExtraTPCMTSender = "";
    public String sExtraTPCMTMessage = "";
    public String sExtraTPCMTReply = "";

    public String sAppID = "";
    public String sChanID = "";

    public String PDATA = "";
    public String SDATA ="";

	public MTPayment() {
	}



	/**
	 * Reads fields in exactly the order writeToParcel writes them; a single mismatch in order or
	 * type shifts every later field onto the wrong value.
	 */
	public MTPayment(Parcel parcel) {
		sPrice = parcel.readString();
		sCurrency = parcel.readString();
		sBillType = parcel.readString();
		sShortCode = parcel.readString();
		sShortCodeExtern = parcel.readString();
		sKeyWord = parcel.readString();
		sTerms = parcel.readString();
		sConfMessage = parcel.readString();
		sLicOption = parcel.readString();
		sLicID = parcel.readString();
		// Any nonzero byte is taken as true.
		bIsIAP = parcel.readByte() != 0;
		iLicDays = parcel.readString();
		iLicPlays = parcel.readString();
		iLicTime = parcel.readString();
		sTxnID = parcel.readString();
		sTxtOK = parcel.readString();
		sTxtCancel = parcel.readString();
		sTxtTerms = parcel.readString();

        iIsFallback = parcel.readInt();
        iFallbackParentID = parcel.readInt();
        iLicType = parcel.readInt();
        sGPlaySKU = parcel.readString();
        sGPlayPurchaseType = parcel.readString();
        sGPlayDeveloperPayload = parcel.readString();
        sGPlayPackage = parcel.readString();
        sExtraTPCMTSender = parcel.readString();
        sExtraTPCMTMessage = parcel.readString();
        sExtraTPCMTReply = parcel.readString();
        sAppID = parcel.readString();
        sChanID = parcel.readString();
        PDATA = parcel.readString();
        SDATA = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the contract the Parcel constructor relies on.
		dest.writeString(sPrice);
		dest.writeString(sCurrency);
		dest.writeString(sBillType);
		dest.writeString(sShortCode);
		dest.writeString(sShortCodeExtern);
		dest.writeString(sKeyWord);
		dest.writeString(sTerms);
		dest.writeString(sConfMessage);
		dest.writeString(sLicOption);
		dest.writeString(sLicID);
		dest.writeByte((byte) (bIsIAP ? 1 : 0));
		dest.writeString(iLicDays);
		dest.writeString(iLicPlays);
		dest.writeString(iLicTime);
		dest.writeString(sTxnID);
		dest.writeString(sTxtOK);
		dest.writeString(sTxtCancel);
		dest.writeString(sTxtTerms);
        dest.writeInt(iIsFallback);
        dest.writeInt(iFallbackParentID);
        dest.writeInt(iLicType);
        dest.writeString(sGPlaySKU);
        dest.writeString(sGPlayPurchaseType);
        dest.writeString(sGPlayDeveloperPayload);
        dest.writeString(sGPlayPackage);
        dest.writeString(sExtraTPCMTSender);
        dest.writeString(sExtraTPCMTMessage);
        dest.writeString(sExtraTPCMTReply);
        dest.writeString(sAppID);
        dest.writeString(sChanID);
        dest.writeString(PDATA);
        dest.writeString(SDATA);
	}

    /**
     * The anonymous Creator is raw-typed, hence the suppression. The framework calls
     * createFromParcel and newArray, which forward to the typed helpers createPayment and
     * newPaymentArray.
     */
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<MTPayment> CREATOR =
            new Parcelable.Creator() {
                public MTPayment createPayment(Parcel in) {
                    return new MTPayment(in);
                }

                public MTPayment[] newPaymentArray(int size) {
                    return new MTPayment[size];
                }

                public Object createFromParcel(Parcel in) {
                    return createPayment(in);
                }

                public Object[] newArray(int size) {
                    return newPaymentArray(size);
                }
            };

	/**
	 * Creates a copy of this object.
	 * 
	 * @return MTPayment with same configuration.
	 */
	public MTPayment clone1() {
		// Starts from the no-arg constructor and overwrites every field, so the copy shares String
		// references with this object; reassigning a field on either side does not affect the
		// other.
		MTPayment o = new MTPayment();
		o.sPrice = this.sPrice;
		o.sCurrency = this.sCurrency;
		o.sBillType = this.sBillType;
		o.sShortCode = this.sShortCode;
		o.sShortCodeExtern = this.sShortCodeExtern;
		o.sKeyWord = this.sKeyWord;
		o.sTerms = this.sTerms;
		o.sConfMessage = this.sConfMessage;
		o.sLicOption = this.sLicOption;
		o.sLicID = this.sLicID;
		o.bIsIAP = this.bIsIAP;
		o.iLicDays = this.iLicDays;
		o.iLicPlays = this.iLicPlays;
		o.iLicTime = this.iLicTime;
		o.sTxnID = this.sTxnID;
		o.sTxtOK = this.sTxtOK;
		o.sTxtCancel = this.sTxtCancel;
		o.sTxtTerms = this.sTxtTerms;

        o.iIsFallback = this.iIsFallback;
        o.iFallbackParentID = this.iFallbackParentID;
        o.iLicType = this.iLicType;
        o.sGPlaySKU = this.sGPlaySKU;
        o.sGPlayPurchaseType = this.sGPlayPurchaseType;
        o.sGPlayDeveloperPayload = this.sGPlayDeveloperPayload;
        o.sGPlayPackage = this.sGPlayPackage;
        o.sExtraTPCMTSender = this.sExtraTPCMTSender;
        o.sExtraTPCMTMessage = this.sExtraTPCMTMessage;
        o.sExtraTPCMTReply = this.sExtraTPCMTReply;
        o.sAppID = this.sAppID;
        o.sChanID = this.sChanID;
        o.PDATA = this.PDATA;
        o.SDATA = this.SDATA;
		return o;
	}

}
