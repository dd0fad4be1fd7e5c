/*
 * Carries one order from the game to a channel's onPayment as six text fields with plain getters
 * and setters; nothing is parsed or checked here.
 */
package com.weltania.android.bean;

/**
 * The game's order. productPrice is in cents.
 */
public class WeltaNiaPay {

    /**
     * Whole cents as text, e.g. "990" for 9.90; the tests expect 9 in the SDK log for that price.
     */
    private String productPrice;
    private String serverId;
    private String roleId;
    private String roleName;
    private String productId;
    private String orderNum;

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }
}
