/*
 * Holds one preselected member for the EB picker as a member id plus an integer scope. openF7
 * sends the scope to the picker as a string.
 */
package kd.epm.far.business.eb.f7.dto;

public class EBSelectF7Range {

    private Long memberId;

    private int scope;

    public EBSelectF7Range(){

    }
    public EBSelectF7Range(Long memberId,int scope){
        this.memberId = memberId;
        this.scope = scope;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }
}
