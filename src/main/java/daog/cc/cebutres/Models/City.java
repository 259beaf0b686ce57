/*
 * Read-only city record with an id, a name and province and region codes, exposed through
 * camel-case getters over snake_case fields.
 */
package daog.cc.cebutres.Models;

public class City {
    private String id;
    private String name;
    private String province_code;
    private String region_code;

    public String getProvinceCode() {
        return this.province_code;
    }

    public String getRegionCode() {
        return this.region_code;
    }

    public String getName() {
        return this.name;
    }

    public String getId() {
        return this.id;
    }
}
