/*
 * Shared intent-extra keys and page typing. Group gives each page group a fixed number: Download
 * -2, Recommend -1, Local 0. PageType is the contract that page types implement with a string type
 * and an int value.
 */
package com.elnenor.config;

import java.io.Serializable;

public interface ConfigKey extends Serializable {

    String KEY_REQUEST_CODE = "request_code";
    String EXTRA_DATA = "extra_data";


    interface Page {

        public enum Group implements Page {
            Download(-2),//下载页
            Recommend(-1),//推荐页
            Local(0),
            ;

            private int value;

            Group(int v) {
                value = v;
            }

            public int getValue() {
                return value;
            }
        }// end internal class

        interface PageType {

            String getType();

            int getValue();

        }
    }// end class Page


}
