/*
 * Extends the user model with a teacher's workplaces, teaching years and signature text, reading
 * the last two from the same JSON object the parent parses.
 */
package com.torritix.beethoven.model.user;

import com.torritix.beethoven.model.org.InstitutionModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherModel extends UserModel {

    /**
     * 单位
     */
    private List<InstitutionModel> institutions;
    /**
     * 教龄
     */
    private int teachAge;
    /**
     * 留言 签名
     */
    private String description;

    /**
     * institutions is not read in parseJson; within this class only setInstitutions assigns it.
     */
    public List<InstitutionModel> getInstitutions() {
        return institutions;
    }

    public void setInstitutions(List<InstitutionModel> institutions) {
        this.institutions = institutions;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public int getTeachAge() {
        return teachAge;
    }

    public void setTeachAge(int teachAge) {
        this.teachAge = teachAge;
    }

    /**
     * Adds no parsing of its own; the teacher fields are read only in parseJson.
     */
    public TeacherModel(JSONObject obj) throws IllegalArgumentException {
        super(obj);
    }

    /**
     * Runs the parent's parsing first, then the teacher keys; a missing key leaves its field as it
     * was, so teachAge stays 0 on a new object.
     */
    @Override
    public void parseJson(JSONObject obj) {
        super.parseJson(obj);
        try {
            // getInt throws when the value can't be read as an int, which ends up as the
            // IllegalArgumentException below.
            if (obj.has("teachAge"))
                teachAge = obj.getInt("teachAge");
            // A JSON null is skipped, so description stays unset rather than taking a text form of
            // null.
            if (obj.has("description") && !obj.isNull("description"))
                description = obj.optString("description", "");

        } catch (JSONException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Invalid user info");
        }
    }
}
