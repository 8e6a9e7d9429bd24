/*
 * A member record exchanged with the server at login, at registration and when the profile is
 * edited. Token and Id have only getters, so on the client they are only read. Password, DeviceID
 * and DeviceOS have only setters, so they are only written. The other fields have both accessors
 * and back the profile forms. With a plain Gson, the capitalized field names are the JSON keys.
 */
package com.melvolor.watershopclient.model;

/**
 * 会员（登录、注册、资料修改时与服务端交换的 JSON）
 */
public class User {

    private String Token;
    /**
     * A plain int, so a reply without Id leaves it at 0.
     */
    private int Id;
    private String UserName;
    private String Mobile;
    private String Password;
    /**
     * A plain int, so an absent value reads as 0, the personal type.
     */
    private int MemberType; //0 个人，1 企业
    private String DeviceID;
    private String DeviceOS;
    private String RealName;
    private String Nick;
    /**
     * A boxed Integer, so an unset sex stays null rather than defaulting to 0; by default Gson
     * leaves null fields out when it serializes.
     */
    private Integer Sex;
    private String Birthday; //yyyy-MM-dd
    private String Email;
    private String Photo; //头像 url
    private String CompanyName;
    private String Address;
    private String TaxCode; //税号
    private String OpeningBank; //开户行
    private String BankAccount;

    public String getToken() {
        return Token;
    }

    public int getId() {
        return Id;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public int getMemberType() {
        return MemberType;
    }

    public void setMemberType(int memberType) {
        MemberType = memberType;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public void setDeviceOS(String deviceOS) {
        DeviceOS = deviceOS;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getNick() {
        return Nick;
    }

    public void setNick(String nick) {
        Nick = nick;
    }

    public Integer getSex() {
        return Sex;
    }

    public void setSex(Integer sex) {
        Sex = sex;
    }

    public String getBirthday() {
        return Birthday;
    }

    /**
     * Stored as text; nothing here checks the yyyy-MM-dd format.
     */
    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getTaxCode() {
        return TaxCode;
    }

    public void setTaxCode(String taxCode) {
        TaxCode = taxCode;
    }

    public String getOpeningBank() {
        return OpeningBank;
    }

    public void setOpeningBank(String openingBank) {
        OpeningBank = openingBank;
    }

    public String getBankAccount() {
        return BankAccount;
    }

    public void setBankAccount(String bankAccount) {
        BankAccount = bankAccount;
    }
}
