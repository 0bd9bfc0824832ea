/*
 * Service package holding a list of Service items, with two helpers that build display text from
 * the services whose status flag is set. Only name and items cross a Parcel, and a flag byte tells
 * the reader whether a list follows. All other fields come back at their defaults.
 */
package com.student.ischool.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Describe: 服务包
 */
public class Package implements Parcelable {
    public String name;

    public List<Service> items;
    public boolean expandstatus;//是否展开 true 展开 false 关闭
    public boolean checkall;
    public boolean status;

    public String pricedesc;

    public String orderid;//订单id

    public String hint;

    public static final Creator<Package> CREATOR = new Creator<Package>() {
        @Override
        public Package createFromParcel(Parcel source) {
            Package account = new Package();
            account.name = source.readString();
            // Flag 0 means writeToParcel saw a null or empty list, so items stays null rather than
            // empty after the round trip.
            if (source.readByte() != 0) {
                account.items = source.readArrayList(Service.class.getClassLoader());
            }
            return account;
        }

        @Override
        public Package[] newArray(int size) {
            return new Package[size];
        }
    };

    /**
     * Takes the service type from the first item and counts the selected services. If none are
     * selected it returns "". items must be non-null and non-empty before this is called.
     */
    public String getSchoolPackageStr() {
        String packageStr = "";
        int serviceType = items.get(0).type ;// 1升学指导、2 讲座辅导
        int index = 0;
        float price = 0;
        for (Service service : items) {
            if (service.status){
                index++;
                price = service.price;
            }
        }
        if (index == 0){
            return packageStr;
        }
        if (serviceType == 1){
          packageStr = "\ufffd\ufffd\u0461\ufffd\ufffd" + index +"\ufffd\ufffd\u0467\u0423";
        }else {
            packageStr = "\ufffd\ufffd\u0461\ufffd\ufffd" + index +"\ufffd\ufffd\u0467\u0423";
        }
        return packageStr;
    }

    /**
     * Sums over the selected services: each adds price times the size of its own items list, or
     * price once when that list is null, truncating to int at each step. Example: a price of 9.5
     * with 3 sub-items gives (int)28.5 = 28, and then a price of 10 with no list gives 38. The
     * type of the last selected service picks the suffix, and a zero total gives "".
     */
    public String getTotalPriceDesc() {
        String totalPrice = "";
        int serviceType =  0;// 1升学指导、2 讲座辅导
        int totalPriceNum = 0;
        for (Service service : items) {
            if (service.status){
                serviceType = service.type;
                if (service.items != null){
                    totalPriceNum = (int) (totalPriceNum + service.price * service.items.size());
                }else{
                    totalPriceNum = (int) (totalPriceNum + service.price);
                }
            }
        }
        if (totalPriceNum == 0){
            return totalPrice;
        }
        if (serviceType == 1){
            totalPrice = totalPriceNum + "\ufffd\ufffd\ufffd\ufffd";
        }else {
            totalPrice = totalPriceNum + "\u052a";
        }
        return totalPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name == null ? "" : name);
        if (items != null && items.size() > 0) {
            dest.writeByte((byte) (1));
            dest.writeList(items);
        } else {
            dest.writeByte((byte) (0));
        }
    }
}
