package daog.cc.cebutres.Models;

/**
 * The logged-in user as get_user_info describes it; built by hand in ApiService.getUserInfo.
 */
public class UserInfo {
    private String name;
    private String email;
    private String phone;
    private String userId;
    private String username;
    private boolean hasPassword;
    private boolean isValidInfo;

    /**
     * isValidInfo is false when any of the address fields (region, province, city, province code)
     * is missing.
     */
    public UserInfo(String name, String email, String phone, String userId, String username, boolean hasPassword, boolean isValidInfo) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.userId = userId;
        this.username = username;
        this.hasPassword = hasPassword;
        this.isValidInfo = isValidInfo;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserID() {
        return userId;
    }

    public boolean isHasPassword() {
        return hasPassword;
    }

    public boolean hasAddress() {
        return isValidInfo;
    }
}
