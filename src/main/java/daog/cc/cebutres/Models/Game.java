/*
 * Describes a game: its name, draw schedules, bet types and image URL, plus the number rules for
 * its bets, namely the digit count, the number range, a maximum length and whether duplicates are
 * allowed. The one-argument constructor sets only the id, leaving the lists null and the numbers
 * zero. The full constructor sets every field except drawables and has_disabled. The is2Digit,
 * is3Digit and is4Digit checks compare digitCount exactly.
 */
package daog.cc.cebutres.Models;

import java.util.List;

public class Game {
    private int id;
    private String name;
    private List<DrawSchedule> drawSchedules;
    private List<GameType> types;
    private int digitCount;
    private int maxNumber;
    private String imgUrl;
    private int minNumber;
    private int drawables;
    private int maxLength;
    /**
     * Defaults to false, so a game built with only an id disallows duplicates until
     * setCanHaveDuplicates is called.
     */
    private boolean canHaveDuplicates =  false;
    /**
     * hasDisabled reads this field, but no constructor or setter here changes it, so objects built
     * by this code report false.
     */
    private boolean has_disabled;

    public boolean hasDisabled() {
        return has_disabled;
    }

    public Game(int id) {
        this.id = id;
    }

    public Game(int id, String name, List<DrawSchedule> drawSchedules, List<GameType> types, int digitCount, int maxNumber, String imgUrl, int minNumber, boolean canHaveDuplicates, int maxLength) {
        this.id = id;
        this.name = name;
        this.drawSchedules = drawSchedules;
        this.types = types;
        this.digitCount = digitCount;
        this.maxNumber = maxNumber;
        this.imgUrl = imgUrl;
        this.minNumber = minNumber;
        this.canHaveDuplicates = canHaveDuplicates;
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getDrawables() {
        return drawables;
    }

    public void setDrawables(int drawables) {
        this.drawables = drawables;
    }

    public int getMinNumber() {
        return minNumber;
    }

    public void setMinNumber(int minNumber) {
        this.minNumber = minNumber;
    }

    public boolean canHaveDuplicates() {
        return canHaveDuplicates;
    }

    public void setCanHaveDuplicates(boolean canHaveDuplicates) {
        this.canHaveDuplicates = canHaveDuplicates;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    public int getDigitCount() {
        return digitCount;
    }

    public void setDigitCount(int digitCount) {
        this.digitCount = digitCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DrawSchedule> getDrawSchedules() {
        return drawSchedules;
    }

    public void setDrawSchedules(List<DrawSchedule> drawSchedules) {
        this.drawSchedules = drawSchedules;
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public List<GameType> getTypes() {
        return types;
    }

    public void setTypes(List<GameType> types) {
        this.types = types;
    }

    /**
     * Exact match: a digitCount of 0, as left by the id-only constructor, makes all three checks
     * false.
     */
    public boolean is2Digit() {
        return digitCount == 2;
    }

    public boolean is3Digit() {
        return digitCount == 3;
    }

    public boolean is4Digit() {
        return digitCount == 4;
    }

}
