/*
 * Carries shop statistics as six ints: favourite commodity and shop counts, tickets sold and used,
 * total ticket face value and account balance. Each field has a plain getter and setter with no
 * checks, so negative values pass through unchanged.
 */
package com.ralsarex.lejia.biz.json;

public class ShopStatisticJson {

    /**
     * All six fields start at 0 and stay there until set. None is derived from another, so
     * ticketPrice is not computed from the sale or used amounts.
     */
    private int favouriteCommodityCount;
    private int ticketSaleAmount;
    private int ticketUsedAmount;
    private int ticketPrice;
    private int favouriteShopCount;
    private int accountBalance;

    /**
     * 收藏的商品数量
     */
    public int getFavouriteCommodityCount() {
        return favouriteCommodityCount;
    }
    public void setFavouriteCommodityCount(int favouriteCommodityCount) {
        this.favouriteCommodityCount = favouriteCommodityCount;
    }

    /**
     * 收藏的店铺数量
     */
    public int getFavouriteShopCount() {
        return favouriteShopCount;
    }
    public void setFavouriteShopCount(int favouriteShopCount) {
        this.favouriteShopCount = favouriteShopCount;
    }

    /**
     * 以购买的乐嘉券张数
     */
    public int getTicketSaleAmount() {
        return ticketSaleAmount;
    }
    public void setTicketSaleAmount(int ticketSaleAmount) {
        this.ticketSaleAmount = ticketSaleAmount;
    }

    /**
     * 兑换的乐嘉券张数
     */
    public int getTicketUsedAmount() {
        return ticketUsedAmount;
    }
    public void setTicketUsedAmount(int ticketUsedAmount) {
        this.ticketUsedAmount = ticketUsedAmount;
    }

    /**
     * 乐加票号券总面值
     */
    public int getTicketPrice() {
        return ticketPrice;
    }
    public void setTicketPrice(int ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    /**
     * 账户余额
     */
    public int getAccountBalance() {
        return accountBalance;
    }
    public void setAccountBalance(int accountBalance) {
        this.accountBalance = accountBalance;
    }
}
