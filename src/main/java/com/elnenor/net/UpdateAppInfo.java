/*
 * Models the JSON reply of an app-update query as nested beans, which the static parse method
 * builds in one pass. parse walks root, then data, then ret_data, then one object per prompt
 * element (title, version, details, two buttons, ignore option). It creates each bean only when
 * its key is present and sets each field only when its key exists, so absent keys leave Java
 * defaults of 0 or null. A child bean is attached to its parent only after all its fields are
 * read, so an error partway through leaves that subtree unattached while the top-level object
 * still comes back. Each bean's toString nests its children's output for logging.
 */
package com.elnenor.net;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppInfo {

    /**
     * Top-level code from the reply; 0 both when the key is missing and when the server sends 0.
     */
    private int code;
    /**
     * Set by parse and printed by toString, but no getter reads it.
     */
    private String message;
    private DataBean data;
    /**
     * Filled from the client_code key; like message and ver it is visible only through toString.
     */
    private int clientCode;
    private String ver;
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setClientCode(int clientCode) {
        this.clientCode = clientCode;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * Returns null only for null or empty input or when the text is not a JSON object; for any
     * JSON object it returns an instance, so "{}" gives code 0 and getData() null. Later type
     * errors do not make it return null, only leave fields unset.
     */
    public static UpdateAppInfo parse(String jsonData) {

        UpdateAppInfo result = null;


        // TextUtils.isEmpty covers both null and "", so neither reaches the JSONObject
        // constructor.
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                // If this throws, the outer catch runs while result is still null, which is the
                // only path that returns null for non-empty input.
                JSONObject root = new JSONObject(jsonData);
                // The result exists before any field is read, so from here on the method returns
                // an object even if a later read fails.
                result = new UpdateAppInfo();
                // Any read below that throws, such as getInt on "abc" or getJSONObject on a
                // string, ends every remaining read at once; fields set before it stay, and the
                // partly filled result is returned.
                try {
                    if (root.has("code")) {
                        result.setCode(root.getInt("code"));
                    }
                    if (root.has("message")) {
                        result.setMessage(root.getString("message"));
                    }
                    if (root.has("data")) {
                        // getJSONObject throws for a non-object data value, which jumps to the
                        // inner catch and skips data, client_code and ver alike.
                        JSONObject dataObject = root.getJSONObject("data");
                        if (dataObject != null) {
                            // The DataBean is filled first and attached at the end, so an
                            // exception anywhere inside data leaves getData() null, not half
                            // filled.
                            DataBean dataBean = new DataBean();
                            if (dataObject.has("ret_code")) {
                                dataBean.setRetCode(dataObject.getInt("ret_code"));
                            }
                            if (dataObject.has("ret_data")) {
                                JSONObject ret_dataObject = null;
                                // ret_data is read with get and checked by type, unlike the other
                                // nested objects, so an array, string or JSON null here is skipped
                                // without aborting the parse.
                                Object retDataValue = dataObject.get("ret_data");
                                if(retDataValue instanceof JSONObject) {
                                    ret_dataObject = (JSONObject) retDataValue;
                                }


                                // When ret_data is not an object, retData stays null but ret_msg
                                // and ret_notice below are still read.
                                if (ret_dataObject != null) {

                                    // Each element key below is optional; a missing key leaves the
                                    // matching child null in RetDataBean.
                                    DataBean.RetDataBean ret_data_bean = new DataBean.RetDataBean();
                                    if (ret_dataObject.has("update_type")) {
                                        ret_data_bean.setUpdateType(ret_dataObject.getInt("update_type"));
                                    }
                                    if (ret_dataObject.has("title")) {
                                        // Here and for version, details and the three objects
                                        // after it, a value that is not an object throws and ends
                                        // the parse, dropping the whole data bean.
                                        JSONObject titleObj = ret_dataObject.getJSONObject("title");
                                        if(titleObj != null) {
                                            DataBean.RetDataBean.TitleBean titleBean = new DataBean.RetDataBean.TitleBean();
                                            if (titleObj.has("val")) {
                                                titleBean.setVal(titleObj.getString("val"));
                                            }
                                            if (titleObj.has("is_show")) {
                                                titleBean.setIsShow(titleObj.getInt("is_show"));
                                            }
                                            ret_data_bean.setTitle(titleBean);
                                        }
                                    }
                                    if (ret_dataObject.has("version")) {
                                        // Same pattern as title: val read as text, is_show as an
                                        // int flag, each only if present.
                                        JSONObject versionObj = ret_dataObject.getJSONObject("version");
                                        if(versionObj != null) {
                                            DataBean.RetDataBean.VersionBean versionBean = new DataBean.RetDataBean.VersionBean();
                                            if (versionObj.has("val")) {
                                                versionBean.setVal(versionObj.getString("val"));
                                            }
                                            if (versionObj.has("is_show")) {
                                                versionBean.setIsShow(versionObj.getInt("is_show"));
                                            }
                                            ret_data_bean.setVersion(versionBean);
                                        }
                                    }
                                    if (ret_dataObject.has("details")) {
                                        JSONObject detailsObj = ret_dataObject.getJSONObject("details");
                                        if(detailsObj != null) {
                                            DataBean.RetDataBean.DetailsBean detailBean = new DataBean.RetDataBean.DetailsBean();

                                            if (detailsObj.has("val")) {
                                                // getJSONArray throws when val is not an array, with
                                                // the same effect as any other type error.
                                                JSONArray val_array = detailsObj.getJSONArray("val");
                                                // An empty array is skipped, so getVal() returns
                                                // null both when val is missing and when it is [].
                                                if(val_array != null && val_array.length() > 0) {
                                                    List<String> strList = new ArrayList<String>();
                                                    for(int i = 0; i < val_array.length(); ++i) {
                                                        // Each element is read with getString, so a number
                                                        // or object in the array is stored as its text, as
                                                        // message is.
                                                        String str = val_array.getString(i);
                                                        strList.add(str);
                                                    }
                                                    detailBean.setVal(strList);
                                                }
                                            }
                                            if (detailsObj.has("is_show")) {
                                                detailBean.setIsShow(detailsObj.getInt("is_show"));
                                            }
                                            ret_data_bean.setDetails(detailBean);
                                        }
                                    }
                                    if (ret_dataObject.has("details_url_btn")) {
                                        // The details button carries a val string, a name, an
                                        // is_show flag and a details_tj integer, each optional.
                                        JSONObject details_url_btn_obj = ret_dataObject.getJSONObject("details_url_btn");
                                        if(details_url_btn_obj != null) {
                                            DataBean.RetDataBean.DetailsUrlBtnBean detailsUrlBtnBean = new DataBean.RetDataBean.DetailsUrlBtnBean();

                                            if (details_url_btn_obj.has("val")) {
                                                detailsUrlBtnBean.setVal(details_url_btn_obj.getString("val"));
                                            }
                                            if (details_url_btn_obj.has("name")) {
                                                detailsUrlBtnBean.setName(details_url_btn_obj.getString("name"));
                                            }
                                            if (details_url_btn_obj.has("is_show")) {
                                                detailsUrlBtnBean.setIsShow(details_url_btn_obj.getInt("is_show"));
                                            }
                                            if (details_url_btn_obj.has("details_tj")) {
                                                detailsUrlBtnBean.setDetailsTj(details_url_btn_obj.getInt("details_tj"));
                                            }
                                            ret_data_bean.setDetailsUrlBtn(detailsUrlBtnBean);
                                        }
                                    }
                                    if (ret_dataObject.has("download_url_btn")) {
                                        // Same shape as the details button, with download_tj in
                                        // place of details_tj.
                                        JSONObject download_url_btn_obj = ret_dataObject.getJSONObject("download_url_btn");
                                        if(download_url_btn_obj != null) {
                                            DataBean.RetDataBean.DownloadUrlBtnBean downloadUrlBtnBean = new DataBean.RetDataBean.DownloadUrlBtnBean();

                                            if (download_url_btn_obj.has("val")) {
                                                downloadUrlBtnBean.setVal(download_url_btn_obj.getString("val"));
                                            }
                                            if (download_url_btn_obj.has("name")) {
                                                downloadUrlBtnBean.setName(download_url_btn_obj.getString("name"));
                                            }
                                            if (download_url_btn_obj.has("is_show")) {
                                                downloadUrlBtnBean.setIsShow(download_url_btn_obj.getInt("is_show"));
                                            }
                                            if (download_url_btn_obj.has("download_tj")) {
                                                downloadUrlBtnBean.setDownloadTj(download_url_btn_obj.getInt("download_tj"));
                                            }
                                            ret_data_bean.setDownloadUrlBtn(downloadUrlBtnBean);
                                        }
                                    }
                                    if (ret_dataObject.has("is_ignore")) {
                                        // The ignore option has no val, only name, is_show and
                                        // ignore_tj.
                                        JSONObject is_ignore_obj = ret_dataObject.getJSONObject("is_ignore");
                                        if(is_ignore_obj != null) {
                                            DataBean.RetDataBean.IsIgnoreBean ignoreBean = new DataBean.RetDataBean.IsIgnoreBean();

                                            if (is_ignore_obj.has("name")) {
                                                ignoreBean.setName(is_ignore_obj.getString("name"));
                                            }
                                            if (is_ignore_obj.has("is_show")) {
                                                ignoreBean.setIsShow(is_ignore_obj.getInt("is_show"));
                                            }
                                            if (is_ignore_obj.has("ignore_tj")) {
                                                ignoreBean.setIgnoreTj(is_ignore_obj.getInt("ignore_tj"));
                                            }
                                            ret_data_bean.setIsIgnore(ignoreBean);
                                        }
                                    }
                                    if (ret_dataObject.has("pop_version")) {
                                        // Read with getInt and widened into a long field, so only
                                        // values the int read accepts get here.
                                        ret_data_bean.setPopVersion(ret_dataObject.getInt("pop_version"));
                                    }

                                    // Attached only after every element above is read without
                                    // error.
                                    dataBean.setRetData(ret_data_bean);
                                }
                            }
                            // ret_msg and ret_notice come after ret_data, so an error while
                            // reading ret_data leaves them unset too.
                            if (dataObject.has("ret_msg")) {
                                dataBean.setRetMsg(dataObject.getString("ret_msg"));
                            }
                            if (dataObject.has("ret_notice")) {
                                dataBean.setRetNotice(dataObject.getString("ret_notice"));
                            }
                            // Reached only if nothing inside data threw.
                            result.setData(dataBean);
                        }
                    }
                    // client_code and ver are read last, so any error earlier in the reply leaves
                    // them at 0 and null.
                    if (root.has("client_code")) {
                        result.setClientCode(root.getInt("client_code"));
                    }
                    if (root.has("ver")) {
                        result.setVer(root.getString("ver"));
                    }

                } catch (JSONException e) {
                    // A field-level failure is only printed; the partly filled result still
                    // reaches the return below.
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                // Reached only when the root text is not a JSON object, so result is still null
                // here.
                e.printStackTrace();
            }
        }


        return result;
    }

    @Override
    public String toString() {
        // Uses the JSON key names, such as client_code, instead of the field names, and nests
        // data's own toString.
        return "UpdateAppInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", client_code=" + clientCode +
                ", ver='" + ver + '\'' +
                '}';
    }

    /**
     * Holds the data object: ret_code, ret_msg, ret_notice and the optional ret_data payload. Only
     * retData has a getter; the other fields are seen only through toString.
     */
    public static class DataBean {

        /**
         * 0 when ret_code is absent, which looks the same as a sent 0.
         */
        private int retCode;
        private RetDataBean retData;
        private String retMsg;
        private String retNotice;

        public void setRetCode(int retCode) {
            this.retCode = retCode;
        }

        public void setRetNotice(String retNotice) {
            this.retNotice = retNotice;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "ret_code=" + retCode +
                    ", ret_data=" + retData +
                    ", ret_msg='" + retMsg + '\'' +
                    ", ret_notice='" + retNotice + '\'' +
                    '}';
        }

        /**
         * Null when ret_data was missing, was not an object, or failed partway through parsing.
         */
        public RetDataBean getRetData() {
            return retData;
        }

        public void setRetData(RetDataBean retData) {
            this.retData = retData;
        }

        public void setRetMsg(String retMsg) {
            this.retMsg = retMsg;
        }

        /**
         * Describes the update prompt: an update type, text parts that each carry an is_show flag,
         * two buttons, an ignore option and pop_version. Each child bean is null when its key was
         * missing from the reply.
         */
        public static class RetDataBean {

            /**
             * The raw update_type integer; no meaning is given to its values here, and 0 also
             * stands for a missing key.
             */
            private int updateType;
            private TitleBean title;
            private VersionBean version;
            private DetailsBean details;
            private DetailsUrlBtnBean detailsUrlBtn;
            private DownloadUrlBtnBean downloadUrlBtn;
            private IsIgnoreBean isIgnore;
            /**
             * Declared long but filled from an int read in parse; it has no getter and appears
             * only in toString.
             */
            private long popVersion;

            public void setUpdateType(int updateType) {
                this.updateType = updateType;
            }

            /**
             * Null when details_url_btn was missing; callers must check before reading its name.
             */
            public DetailsUrlBtnBean getDetailsUrlBtn() {
                return detailsUrlBtn;
            }

            public DownloadUrlBtnBean getDownloadUrlBtn() {
                return downloadUrlBtn;
            }

            /**
             * Null when title was missing; getVal on the result may also be null.
             */
            public TitleBean getTitle() {
                return title;
            }

            public int getUpdateType(){
                return this.updateType;
            }

            public VersionBean getVersion() {
                return version;
            }

            @Override
            public String toString() {
                return "RetDataBean{" +
                        "update_type=" + updateType +
                        ", title=" + title +
                        ", version=" + version +
                        ", details=" + details +
                        ", details_url_btn=" + detailsUrlBtn +
                        ", download_url_btn=" + downloadUrlBtn +
                        ", is_ignore=" + isIgnore +
                        ", pop_version=" + popVersion +
                        '}';
            }

            public void setTitle(TitleBean title) {
                this.title = title;
            }

            public void setVersion(VersionBean version) {
                this.version = version;
            }

            /**
             * Null when details was missing; a present bean may still hold a null val list.
             */
            public DetailsBean getDetails() {
                return details;
            }

            public void setDetails(DetailsBean details) {
                this.details = details;
            }

            public void setDetailsUrlBtn(DetailsUrlBtnBean detailsUrlBtn) {
                this.detailsUrlBtn = detailsUrlBtn;
            }

            public void setDownloadUrlBtn(DownloadUrlBtnBean downloadUrlBtn) {
                this.downloadUrlBtn = downloadUrlBtn;
            }

            public void setIsIgnore(IsIgnoreBean isIgnore) {
                this.isIgnore = isIgnore;
            }

            public void setPopVersion(long popVersion) {
                this.popVersion = popVersion;
            }

            /**
             * Holds the title text and its is_show flag; only val has a getter.
             */
            public static class TitleBean {

                private String val;
                private int isShow;

                public String getVal() {
                    return val;
                }

                @Override
                public String toString() {
                    return "TitleBean{" +
                            "val='" + val + '\'' +
                            ", is_show=" + isShow +
                            '}';
                }

                public void setVal(String val) {
                    this.val = val;
                }

                public void setIsShow(int isShow) {
                    this.isShow = isShow;
                }
            }

            /**
             * Same shape as TitleBean, with val holding the version text as given in the reply.
             */
            public static class VersionBean {

                private String val;
                private int isShow;

                public String getVal() {
                    return val;
                }

                @Override
                public String toString() {
                    return "VersionBean{" +
                            "val='" + val + '\'' +
                            ", is_show=" + isShow +
                            '}';
                }

                public void setVal(String val) {
                    this.val = val;
                }

                public void setIsShow(int isShow) {
                    this.isShow = isShow;
                }
            }

            /**
             * Holds the details lines taken from a JSON array, plus an is_show flag with no
             * getter.
             */
            public static class DetailsBean {

                private int isShow;
                /**
                 * Null when the array was missing or empty; otherwise one string per array
                 * element, in array order.
                 */
                private List<String> val;

                public void setIsShow(int isShow) {
                    this.isShow = isShow;
                }

                @Override
                public String toString() {
                    return "DetailsBean{" +
                            "is_show=" + isShow +
                            ", val=" + val +
                            '}';
                }

                /**
                 * Returns the bean's own list, not a copy, so changes a caller makes show up here.
                 */
                public List<String> getVal() {
                    return val;
                }

                public void setVal(List<String> val) {
                    this.val = val;
                }

            }

            /**
             * Holds the details button's val, name, is_show and details_tj; only name is readable
             * outside toString.
             */
            public static class DetailsUrlBtnBean {

                private String val;
                private String name;
                private int isShow;
                private int detailsTj;

                public String getName() {
                    return name;
                }

                public void setVal(String val) {
                    this.val = val;
                }

                @Override
                public String toString() {
                    return "DetailsUrlBtnBean{" +
                            "val='" + val + '\'' +
                            ", name='" + name + '\'' +
                            ", is_show=" + isShow +
                            ", details_tj=" + detailsTj +
                            '}';
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setIsShow(int isShow) {
                    this.isShow = isShow;
                }

                public void setDetailsTj(int detailsTj) {
                    this.detailsTj = detailsTj;
                }
            }

            /**
             * Holds the download button; unlike the details button both val and name have getters.
             */
            public static class DownloadUrlBtnBean {

                private String val;
                private String name;
                private int isShow;
                private int downloadTj;

                public String getName() {
                    return name;
                }

                public String getVal() {
                    return val;
                }


                @Override
                public String toString() {
                    return "DownloadUrlBtnBean{" +
                            "val='" + val + '\'' +
                            ", name='" + name + '\'' +
                            ", is_show=" + isShow +
                            ", download_tj=" + downloadTj +
                            '}';
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setVal(String val) {
                    this.val = val;
                }

                public void setDownloadTj(int downloadTj) {
                    this.downloadTj = downloadTj;
                }

                public void setIsShow(int isShow) {
                    this.isShow = isShow;
                }

            }

            /**
             * Holds the ignore option's name, is_show and ignore_tj; it has no getters, so only
             * toString reads them.
             */
            public static class IsIgnoreBean {

                private String name;
                private int isShow;
                private int ignoreTj;
                public void setName(String name) {
                    this.name = name;
                }

                public void setIsShow(int isShow) {
                    this.isShow = isShow;
                }


                @Override
                public String toString() {
                    // Prints is_show before name, an order unlike the other beans, so log output
                    // for this bean reads differently.
                    return "IsIgnoreBean{" +
                            "is_show=" + isShow +
                            ", name='" + name + '\'' +
                            ", ignore_tj=" + ignoreTj +
                            '}';
                }

                public void setIgnoreTj(int ignoreTj) {
                    this.ignoreTj = ignoreTj;
                }
            }


        }
    }
}
