/*
 * Keeps the seven text fields of one ad exactly as given. Only the package name can be read back,
 * and the tests compare ads with installed apps by it.
 */
package objects;

/**
 * One ad from the ad network: the advertised app and who pays for it.
 */
public class AdObject {

    private String idUser;
    private String platform;
    private String countryCode;
    private String name;
    private String packageName;
    /**
     * The tests pass a file name such as a.png here, the same kind of name AdCache keys its icons
     * by.
     */
    private String icon;
    private String description;

    public AdObject(String idUser, String platform, String countryCode, String name, String packageName, String icon,
                    String description) {
        this.idUser = idUser;
        this.platform = platform;
        this.countryCode = countryCode;
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }
}
