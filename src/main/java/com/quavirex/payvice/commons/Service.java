package com.quavirex.payvice.commons;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/** One VAS service (a home tile) and the products it sells; see util.VasServices. */
public class Service implements Serializable {
    public enum Type { ANDROID }

    public final String name;
    public final List<Product> products;

    public Service(String name, Product... products) {
        this.name = name;
        this.products = Arrays.asList(products);
    }

    /** name is shown; requestCode names the product to the server; proxyCode tells its kind. */
    public static class Product implements Serializable {
        public final String name;
        public final String requestCode;
        public final String proxyCode;

        public Product(String name, String requestCode, String proxyCode) {
            this.name = name;
            this.requestCode = requestCode;
            this.proxyCode = proxyCode;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
