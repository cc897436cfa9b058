/*
 * A serializable data holder for one parameter, with no logic of its own. It keeps a set of text
 * fields, a numeric type code, one MemberData, a list of MemberData, a list of Enums and several
 * dim-prefixed fields. Every field starts as null and changes only through its setter. Each getter
 * returns the stored reference as is. Nothing in the class validates values or keeps related
 * fields in step with each other.
 */
package kd.epm.far.business.far.model;

import java.io.Serializable;
import java.util.List;

/**
 * No field is transient, so Java serialization of an instance succeeds only if the MemberData and
 * Enums objects it holds are themselves serializable.
 */
public class ParamData implements Serializable {

    /**
     * Streams written with this fixed value can be read back only while it stays unchanged;
     * altering it makes deserialization of older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -3219314013952547000L;
    private String id;
    private String name;
    private String number;
    private String isRest;
    private String text;
    private String shortNumber;
    /**
     * member and members are stored independently; setting one never updates the other, so a
     * caller may see a single member that is absent from the list.
     */
    private MemberData member;
    private List<MemberData> members;
    private String isDim;
    /**
     * defaultvalue, modifyvalue and modifyvalueid are three separate slots; choosing which one
     * applies is left to the code that reads this object.
     */
    private String defaultvalue;
    private String modifyvalue;
    private String modifyvalueid;
    private String paramtype;
    /**
     * Boxed Integer, so it may be null; unboxing it into an int without a null check throws
     * NullPointerException.
     */
    private Integer valuetype;
    private String entityName;
    private String vartype;
    private String dimid;
    private String dimname;
    private String dimnumber;
    private String dimShortNumber;
    private String dimentity;
    private List<Enums> enums;
    private String membernum;
    private String membername;

    public String getParamtype() {
        return paramtype;
    }

    public void setParamtype(String paramtype) {
        this.paramtype = paramtype;
    }

    /**
     * Static accessor that exposes the fixed serialization constant; it reads no instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getIsRest() {
        return isRest;
    }

    public void setIsRest(String isRest) {
        this.isRest = isRest;
    }

    public String getModifyvalue() {
        return modifyvalue;
    }

    public void setModifyvalue(String modifyvalue) {
        this.modifyvalue = modifyvalue;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public MemberData getMember() {
        return member;
    }

    public void setMember(MemberData member) {
        this.member = member;
    }

    public String getIsDim() {
        return isDim;
    }

    public void setIsDim(String isDim) {
        this.isDim = isDim;
    }

    public String getDefaultvalue() {
        return defaultvalue;
    }

    public void setDefaultvalue(String defaultvalue) {
        this.defaultvalue = defaultvalue;
    }

    public Integer getValuetype() {
        return valuetype;
    }

    public void setValuetype(Integer valuetype) {
        this.valuetype = valuetype;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getVartype() {
        return vartype;
    }

    public void setVartype(String vartype) {
        this.vartype = vartype;
    }

    public String getDimid() {
        return dimid;
    }

    public void setDimid(String dimid) {
        this.dimid = dimid;
    }

    public String getDimname() {
        return dimname;
    }

    public void setDimname(String dimname) {
        this.dimname = dimname;
    }

    public String getDimnumber() {
        return dimnumber;
    }

    public void setDimnumber(String dimnumber) {
        this.dimnumber = dimnumber;
    }

    public String getDimShortNumber() {
        return dimShortNumber;
    }

    public void setDimShortNumber(String dimShortNumber) {
        this.dimShortNumber = dimShortNumber;
    }

    public String getDimentity() {
        return dimentity;
    }

    public void setDimentity(String dimentity) {
        this.dimentity = dimentity;
    }

    /**
     * Returns the list itself rather than a copy, so a caller that adds or removes entries changes
     * this object's state.
     */
    public List<Enums> getEnums() {
        return enums;
    }

    public void setEnums(List<Enums> enums) {
        this.enums = enums;
    }

    public String getMembernum() {
        return membernum;
    }

    public void setMembernum(String membernum) {
        this.membernum = membernum;
    }

    public String getMembername() {
        return membername;
    }

    public void setMembername(String membername) {
        this.membername = membername;
    }

    public String getModifyvalueid() {
        return modifyvalueid;
    }

    public void setModifyvalueid(String modifyvalueid) {
        this.modifyvalueid = modifyvalueid;
    }

    /**
     * Same sharing as getEnums: the returned list is the stored one, and setMembers keeps the
     * caller's list reference without copying it.
     */
    public List<MemberData> getMembers() {
        return members;
    }

    public void setMembers(List<MemberData> members) {
        this.members = members;
    }
}
