/*
 * Plain holder for an app's rating figures; average is the text "0" until it is set.
 */
package unnamed;

/**
 * 应用评分统计：平均分、评分总次数与各星级的次数
 */
public class GradeStats {

    public String average = "0";
    public int total;
    public int fiveStars;
    public int fourStars;
    public int threeStars;
    public int twoStars;
    public int oneStars;
}
