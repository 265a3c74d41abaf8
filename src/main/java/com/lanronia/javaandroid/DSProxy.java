/*
 * Wraps remote server methods as typed Java calls over a DataSnap REST connection, with one proxy
 * method per server method. Each call follows the same fixed sequence: create a command from the
 * shared connection, pick GET or POST, set the text to "TServerMethodsWeb." plus the method name,
 * and prepare the command with a metadata array. It then writes the inputs by position, executes,
 * and reads the results back by position. The metadata arrays are built lazily and cached in
 * per-instance fields, so the first call to a method builds its array and later calls reuse it. In
 * this class, POST is used exactly when some input is a JSON value or a stream; every other call
 * uses GET.
 */
package com.lanronia.javaandroid;

// *** DSProxy.java contains the code to communicate with a DataSnap REST Server

public class DSProxy {
    
   /**
    * Extends DSAdmin and holds no state of its own apart from the cached metadata arrays; the
    * connection is always obtained through getConnection(). No method catches DBXException, so any
    * failure from prepare, the value setters, execute or the getters reaches the caller unchanged.
    */
   public static class TServerMethodsWeb extends DSAdmin  {
        /**
         * Hands the connection to DSAdmin, and every proxy call below runs on it. Two instances
         * built on the same connection each keep their own metadata caches, because the cache
         * fields are not static.
         */
        public TServerMethodsWeb(DSRESTConnection Connection) {
            super(Connection);
        }
        /**
         * Stays null until the first WirelessScript call. After that it holds the same array for
         * the life of this instance.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_WirelessScript_Metadata;
        /**
         * Lays out two inputs and an unnamed result. In the second argument, 1 marks slots written
         * before execute and 4 marks the slot read afterwards. In the third argument, 26 is paired
         * with "string" everywhere in this class.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_WirelessScript_Metadata() {
            // The null test means the array is built once per instance. Returning the cached
            // reference avoids rebuilding it on every call.
            if (TServerMethodsWeb_WirelessScript_Metadata == null) {
                TServerMethodsWeb_WirelessScript_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("guid", 1, 26, "string"),
                    new DSRESTParameterMetaData("value", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 26, "string")
                 };
            }
            return TServerMethodsWeb_WirelessScript_Metadata;
        }


        /**
         * Sends guid at index 0 and value at index 1 as strings over GET, and returns the string
         * found in slot 2 once execute has finished.
         */
        public String WirelessScript(String guid, String value) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.WirelessScript");
            // The indexes used below refer to the slots this metadata lays out. For that reason
            // prepare must run before any getParameter call, and the slot order must match the
            // array order.
            cmd.prepare(get_TServerMethodsWeb_WirelessScript_Metadata());
            cmd.getParameter(0).getValue().SetAsString(guid);
            cmd.getParameter(1).getValue().SetAsString(value);
            // Output slots are only meaningful after execute returns. Reading slot 2 before this
            // line would not give the server's answer.
            this.getConnection().execute(cmd);
            // Slot 2 is the last entry of the three-entry array, which is the slot marked 4.
            String ret = cmd.getParameter(2).getValue().GetAsString();
            return ret;
        }

        /**
         * Cache for the Connect layout. It stays null until the first Connect call and is filled
         * once.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_Connect_Metadata;
        /**
         * Holds nine entries: eight inputs and the result last. Terminal and department carry type
         * 6 with "Integer", which is why the call method writes them with SetAsInt32. The result
         * carries 37 with "TJSONObject".
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_Connect_Metadata() {
            if (TServerMethodsWeb_Connect_Metadata == null) {
                TServerMethodsWeb_Connect_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("dir", 1, 26, "string"),
                    new DSRESTParameterMetaData("Serial", 1, 26, "string"),
                    new DSRESTParameterMetaData("Terminal", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("department", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("username", 1, 26, "string"),
                    new DSRESTParameterMetaData("password", 1, 26, "string"),
                    new DSRESTParameterMetaData("TerminalName", 1, 26, "string"),
                    new DSRESTParameterMetaData("Identifier", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_Connect_Metadata;
        }


        /**
         * Writes its eight arguments to slots 0 to 7 in declaration order, then reads the object
         * in slot 8. For example, Terminal lands in slot 2 and department in slot 3. No JSON input
         * is present, so the request uses GET.
         */
        public TJSONObject Connect(String dir, String Serial, int Terminal, int department, String username, String password, String TerminalName, String Identifier) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.Connect");
            cmd.prepare(get_TServerMethodsWeb_Connect_Metadata());
            cmd.getParameter(0).getValue().SetAsString(dir);
            cmd.getParameter(1).getValue().SetAsString(Serial);
            // The int is written with SetAsInt32, which matches the Integer type declared for this
            // slot. A string setter here would disagree with the metadata.
            cmd.getParameter(2).getValue().SetAsInt32(Terminal);
            cmd.getParameter(3).getValue().SetAsInt32(department);
            cmd.getParameter(4).getValue().SetAsString(username);
            cmd.getParameter(5).getValue().SetAsString(password);
            cmd.getParameter(6).getValue().SetAsString(TerminalName);
            cmd.getParameter(7).getValue().SetAsString(Identifier);
            this.getConnection().execute(cmd);
            // GetAsJSONValue returns the general JSON type, so the result is cast. A server result
            // that is a JSON value of another kind makes this cast throw ClassCastException, while
            // a Java null passes through.
            TJSONObject ret = (TJSONObject) cmd.getParameter(8).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for ExecuteQuery, built on the first call.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_ExecuteQuery_Metadata;
        /**
         * Three string entries: the session GUID, the xmlin text, and the string result.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_ExecuteQuery_Metadata() {
            if (TServerMethodsWeb_ExecuteQuery_Metadata == null) {
                TServerMethodsWeb_ExecuteQuery_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("xmlin", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 26, "string")
                 };
            }
            return TServerMethodsWeb_ExecuteQuery_Metadata;
        }


        /**
         * xmlin travels as a plain string parameter of a GET request. Nothing here inspects or
         * encodes it beyond what the command itself does. The reply is returned as a string from
         * slot 2.
         */
        public String ExecuteQuery(String GUID, String xmlin) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.ExecuteQuery");
            cmd.prepare(get_TServerMethodsWeb_ExecuteQuery_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsString(xmlin);
            this.getConnection().execute(cmd);
            String ret = cmd.getParameter(2).getValue().GetAsString();
            return ret;
        }

        /**
         * Cache for WhoAmI, which has the smallest layout that still includes an input.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_WhoAmI_Metadata;
        /**
         * Has only two entries, so the result sits at index 1 rather than 2.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_WhoAmI_Metadata() {
            if (TServerMethodsWeb_WhoAmI_Metadata == null) {
                TServerMethodsWeb_WhoAmI_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 26, "string")
                 };
            }
            return TServerMethodsWeb_WhoAmI_Metadata;
        }


        /**
         * Writes GUID to slot 0 and, after execute, returns the string in slot 1, the final entry
         * of the layout.
         */
        public String WhoAmI(String GUID) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.WhoAmI");
            cmd.prepare(get_TServerMethodsWeb_WhoAmI_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            this.getConnection().execute(cmd);
            String ret = cmd.getParameter(1).getValue().GetAsString();
            return ret;
        }

        /**
         * Cache for GetInvoiceJSON, null until its first use.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetInvoiceJSON_Metadata;
        /**
         * Both inputs are strings, so InvoiceNo is sent as text even if it looks numeric. The
         * result is declared as a JSON object.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetInvoiceJSON_Metadata() {
            if (TServerMethodsWeb_GetInvoiceJSON_Metadata == null) {
                TServerMethodsWeb_GetInvoiceJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("InvoiceNo", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetInvoiceJSON_Metadata;
        }


        /**
         * Uses GET because both inputs are strings. The object read from slot 2 is cast to
         * TJSONObject, with the same cast behaviour as Connect.
         */
        public TJSONObject GetInvoiceJSON(String GUID, String InvoiceNo) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetInvoiceJSON");
            cmd.prepare(get_TServerMethodsWeb_GetInvoiceJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsString(InvoiceNo);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for ImportInvoiceJSON, filled on first use.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_ImportInvoiceJSON_Metadata;
        /**
         * JSONData is declared with 37 and "TJSONObject", the same pairing as the result. This is
         * the first layout in the class with a JSON input.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_ImportInvoiceJSON_Metadata() {
            if (TServerMethodsWeb_ImportInvoiceJSON_Metadata == null) {
                TServerMethodsWeb_ImportInvoiceJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("JSONData", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_ImportInvoiceJSON_Metadata;
        }


        /**
         * Posts the GUID and a JSON object, then returns the JSON object found in slot 2.
         */
        public TJSONObject ImportInvoiceJSON(String GUID, TJSONObject JSONData) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            // POST is chosen here, unlike the string-only calls above, which matches the rule that
            // every method with a JSON or stream input in this class posts.
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TServerMethodsWeb.ImportInvoiceJSON");
            cmd.prepare(get_TServerMethodsWeb_ImportInvoiceJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            // The JSON argument goes through SetAsJSONValue, which matches its type-37 slot. A
            // string setter would disagree with the metadata.
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONData);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for ImportCheckList, separate from the one for ImportInvoiceJSON even though the
         * contents are the same.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_ImportCheckList_Metadata;
        /**
         * Same three-entry shape as ImportInvoiceJSON. Only the command text in the call method
         * tells the two apart on the wire.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_ImportCheckList_Metadata() {
            if (TServerMethodsWeb_ImportCheckList_Metadata == null) {
                TServerMethodsWeb_ImportCheckList_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("JSONData", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_ImportCheckList_Metadata;
        }


        /**
         * Works exactly like ImportInvoiceJSON but names a different server method. Changing only
         * one of the two layouts would make them diverge.
         */
        public TJSONObject ImportCheckList(String GUID, TJSONObject JSONData) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TServerMethodsWeb.ImportCheckList");
            cmd.prepare(get_TServerMethodsWeb_ImportCheckList_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONData);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetTaxTable.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetTaxTable_Metadata;
        /**
         * The types are mixed in order: string, Integer, string, then the result. The call
         * method's setters must follow this order exactly.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetTaxTable_Metadata() {
            if (TServerMethodsWeb_GetTaxTable_Metadata == null) {
                TServerMethodsWeb_GetTaxTable_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("TaxNumber", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("TaxArea", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetTaxTable_Metadata;
        }


        /**
         * Fills slot 0 with GUID, slot 1 with TaxNumber as Int32 and slot 2 with TaxArea, then
         * reads slot 3. Swapping TaxNumber and TaxArea would put a string setter on an Integer
         * slot.
         */
        public TJSONObject GetTaxTable(String GUID, int TaxNumber, String TaxArea) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetTaxTable");
            cmd.prepare(get_TServerMethodsWeb_GetTaxTable_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsInt32(TaxNumber);
            cmd.getParameter(2).getValue().SetAsString(TaxArea);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetInventory.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetInventory_Metadata;
        /**
         * Three strings and an Integer precede the result, giving five entries, so the result is
         * read from index 4.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetInventory_Metadata() {
            if (TServerMethodsWeb_GetInventory_Metadata == null) {
                TServerMethodsWeb_GetInventory_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("cat", 1, 26, "string"),
                    new DSRESTParameterMetaData("part", 1, 26, "string"),
                    new DSRESTParameterMetaData("department", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetInventory_Metadata;
        }


        /**
         * The cat and part strings go to slots 1 and 2 and department goes to slot 3 as Int32. Any
         * int value, including zero or a negative number, is forwarded without checks.
         */
        public TJSONObject GetInventory(String GUID, String cat, String part, int department) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetInventory");
            cmd.prepare(get_TServerMethodsWeb_GetInventory_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsString(cat);
            cmd.getParameter(2).getValue().SetAsString(part);
            cmd.getParameter(3).getValue().SetAsInt32(department);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(4).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetPartsList.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetPartsList_Metadata;
        /**
         * Layout of GUID, department as Integer, and the JSON object result.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetPartsList_Metadata() {
            if (TServerMethodsWeb_GetPartsList_Metadata == null) {
                TServerMethodsWeb_GetPartsList_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("department", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetPartsList_Metadata;
        }


        /**
         * A short GET call: GUID in slot 0 and department in slot 1, with the object read back
         * from slot 2.
         */
        public TJSONObject GetPartsList(String GUID, int department) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetPartsList");
            cmd.prepare(get_TServerMethodsWeb_GetPartsList_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsInt32(department);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetCompanyList, the only layout here with no inputs.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetCompanyList_Metadata;
        /**
         * The array holds just the result entry, so the whole call depends on index 0 being the
         * output.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetCompanyList_Metadata() {
            if (TServerMethodsWeb_GetCompanyList_Metadata == null) {
                TServerMethodsWeb_GetCompanyList_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetCompanyList_Metadata;
        }


        /**
         * Writes nothing before execute because the layout has no input slots. The result is read
         * from slot 0, which is the first and only slot.
         */
        public TJSONObject GetCompanyList() throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetCompanyList");
            cmd.prepare(get_TServerMethodsWeb_GetCompanyList_Metadata());
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(0).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for Users.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_Users_Metadata;
        /**
         * GUID and a JSON object result, the same shape as Settings below.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_Users_Metadata() {
            if (TServerMethodsWeb_Users_Metadata == null) {
                TServerMethodsWeb_Users_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_Users_Metadata;
        }


        /**
         * Sends only the GUID and casts slot 1 to TJSONObject.
         */
        public TJSONObject Users(String GUID) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.Users");
            cmd.prepare(get_TServerMethodsWeb_Users_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(1).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for Settings. It is a separate field from the Users cache even though the contents
         * match.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_Settings_Metadata;
        /**
         * Same two entries as the Users layout.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_Settings_Metadata() {
            if (TServerMethodsWeb_Settings_Metadata == null) {
                TServerMethodsWeb_Settings_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_Settings_Metadata;
        }


        /**
         * Works like Users apart from the command text. The GUID goes in slot 0 and the object
         * comes back from slot 1.
         */
        public TJSONObject Settings(String GUID) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.Settings");
            cmd.prepare(get_TServerMethodsWeb_Settings_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(1).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for SetupQuestion.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_SetupQuestion_Metadata;
        /**
         * Question is an Integer input and, unlike most calls here, the result is a string rather
         * than JSON.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_SetupQuestion_Metadata() {
            if (TServerMethodsWeb_SetupQuestion_Metadata == null) {
                TServerMethodsWeb_SetupQuestion_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("Question", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("", 4, 26, "string")
                 };
            }
            return TServerMethodsWeb_SetupQuestion_Metadata;
        }


        /**
         * Question is written with SetAsInt32 and the answer is read with GetAsString from slot 2.
         */
        public String SetupQuestion(String GUID, int Question) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.SetupQuestion");
            cmd.prepare(get_TServerMethodsWeb_SetupQuestion_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsInt32(Question);
            this.getConnection().execute(cmd);
            String ret = cmd.getParameter(2).getValue().GetAsString();
            return ret;
        }

        /**
         * Cache for SetupValue.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_SetupValue_Metadata;
        /**
         * Five entries: three strings, an Integer index, and a string result at position 4.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_SetupValue_Metadata() {
            if (TServerMethodsWeb_SetupValue_Metadata == null) {
                TServerMethodsWeb_SetupValue_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("level1", 1, 26, "string"),
                    new DSRESTParameterMetaData("level2", 1, 26, "string"),
                    new DSRESTParameterMetaData("index", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("", 4, 26, "string")
                 };
            }
            return TServerMethodsWeb_SetupValue_Metadata;
        }


        /**
         * level1 and level2 fill slots 1 and 2 and index fills slot 3. The string result is read
         * from slot 4.
         */
        public String SetupValue(String GUID, String level1, String level2, int index) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.SetupValue");
            cmd.prepare(get_TServerMethodsWeb_SetupValue_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsString(level1);
            cmd.getParameter(2).getValue().SetAsString(level2);
            cmd.getParameter(3).getValue().SetAsInt32(index);
            this.getConnection().execute(cmd);
            String ret = cmd.getParameter(4).getValue().GetAsString();
            return ret;
        }

        /**
         * Cache for GetBlobImage.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetBlobImage_Metadata;
        /**
         * Seven entries: GUID, ImageName, four Integer inputs (FileNo, RecordNo, Index, offset)
         * and the object result.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetBlobImage_Metadata() {
            if (TServerMethodsWeb_GetBlobImage_Metadata == null) {
                TServerMethodsWeb_GetBlobImage_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("ImageName", 1, 26, "string"),
                    new DSRESTParameterMetaData("FileNo", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("RecordNo", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("Index", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("offset", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetBlobImage_Metadata;
        }


        /**
         * All four ints go through SetAsInt32 in slots 2 to 5, and the result comes from slot 6.
         * The request uses GET because nothing in it is JSON.
         */
        public TJSONObject GetBlobImage(String GUID, String ImageName, int FileNo, int RecordNo, int Index, int offset) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetBlobImage");
            cmd.prepare(get_TServerMethodsWeb_GetBlobImage_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsString(ImageName);
            cmd.getParameter(2).getValue().SetAsInt32(FileNo);
            cmd.getParameter(3).getValue().SetAsInt32(RecordNo);
            cmd.getParameter(4).getValue().SetAsInt32(Index);
            cmd.getParameter(5).getValue().SetAsInt32(offset);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(6).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetBlobPDF.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetBlobPDF_Metadata;
        /**
         * Same entry names, types and order as the GetBlobImage layout.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetBlobPDF_Metadata() {
            if (TServerMethodsWeb_GetBlobPDF_Metadata == null) {
                TServerMethodsWeb_GetBlobPDF_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("ImageName", 1, 26, "string"),
                    new DSRESTParameterMetaData("FileNo", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("RecordNo", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("Index", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("offset", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetBlobPDF_Metadata;
        }


        /**
         * Same slot mapping as GetBlobImage: strings at 0 and 1, ints at 2 to 5, and the object at
         * 6. Only the server method name differs.
         */
        public TJSONObject GetBlobPDF(String GUID, String ImageName, int FileNo, int RecordNo, int Index, int offset) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetBlobPDF");
            cmd.prepare(get_TServerMethodsWeb_GetBlobPDF_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsString(ImageName);
            cmd.getParameter(2).getValue().SetAsInt32(FileNo);
            cmd.getParameter(3).getValue().SetAsInt32(RecordNo);
            cmd.getParameter(4).getValue().SetAsInt32(Index);
            cmd.getParameter(5).getValue().SetAsInt32(offset);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(6).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetBlobString.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetBlobString_Metadata;
        /**
         * Third copy of the seven-entry blob-read layout. Although the name suggests a string, its
         * result is still declared as a JSON object.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetBlobString_Metadata() {
            if (TServerMethodsWeb_GetBlobString_Metadata == null) {
                TServerMethodsWeb_GetBlobString_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("ImageName", 1, 26, "string"),
                    new DSRESTParameterMetaData("FileNo", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("RecordNo", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("Index", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("offset", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetBlobString_Metadata;
        }


        /**
         * Returns a TJSONObject cast from slot 6, using the same slot mapping as the two blob
         * reads above.
         */
        public TJSONObject GetBlobString(String GUID, String ImageName, int FileNo, int RecordNo, int Index, int offset) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetBlobString");
            cmd.prepare(get_TServerMethodsWeb_GetBlobString_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsString(ImageName);
            cmd.getParameter(2).getValue().SetAsInt32(FileNo);
            cmd.getParameter(3).getValue().SetAsInt32(RecordNo);
            cmd.getParameter(4).getValue().SetAsInt32(Index);
            cmd.getParameter(5).getValue().SetAsInt32(offset);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(6).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for SetBlobImage.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_SetBlobImage_Metadata;
        /**
         * Nine entries: done is declared with 4 and "Boolean" and blob with 37 and "TJSONObject".
         * FileType is a string placed between Index and done.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_SetBlobImage_Metadata() {
            if (TServerMethodsWeb_SetBlobImage_Metadata == null) {
                TServerMethodsWeb_SetBlobImage_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("imagename", 1, 26, "string"),
                    new DSRESTParameterMetaData("FileNo", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("RecordNo", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("Index", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("FileType", 1, 26, "string"),
                    new DSRESTParameterMetaData("done", 1, 4, "Boolean"),
                    new DSRESTParameterMetaData("blob", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_SetBlobImage_Metadata;
        }


        /**
         * Posts eight inputs and reads slot 8. For example, FileType goes to slot 5, done to slot
         * 6 through SetAsBoolean, and blob to slot 7.
         */
        public TJSONObject SetBlobImage(String GUID, String imagename, int FileNo, int RecordNo, int Index, String FileType, boolean done, TJSONObject blob) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            // POST is required by the JSON blob in slot 7, which follows the class rule.
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TServerMethodsWeb.SetBlobImage");
            cmd.prepare(get_TServerMethodsWeb_SetBlobImage_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsString(imagename);
            cmd.getParameter(2).getValue().SetAsInt32(FileNo);
            cmd.getParameter(3).getValue().SetAsInt32(RecordNo);
            cmd.getParameter(4).getValue().SetAsInt32(Index);
            cmd.getParameter(5).getValue().SetAsString(FileType);
            cmd.getParameter(6).getValue().SetAsBoolean(done);
            cmd.getParameter(7).getValue().SetAsJSONValue(blob);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(8).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for SetBlobPDF.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_SetBlobPDF_Metadata;
        /**
         * Like the SetBlobImage layout without FileType. That removal moves done, blob and the
         * result each one position lower.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_SetBlobPDF_Metadata() {
            if (TServerMethodsWeb_SetBlobPDF_Metadata == null) {
                TServerMethodsWeb_SetBlobPDF_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("imagename", 1, 26, "string"),
                    new DSRESTParameterMetaData("FileNo", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("RecordNo", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("Index", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("done", 1, 4, "Boolean"),
                    new DSRESTParameterMetaData("blob", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_SetBlobPDF_Metadata;
        }


        /**
         * done is written to slot 5, blob to slot 6, and the result is read from slot 7. Copying
         * the SetBlobImage indexes here would read past the eight-entry layout.
         */
        public TJSONObject SetBlobPDF(String GUID, String imagename, int FileNo, int RecordNo, int Index, boolean done, TJSONObject blob) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TServerMethodsWeb.SetBlobPDF");
            cmd.prepare(get_TServerMethodsWeb_SetBlobPDF_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsString(imagename);
            cmd.getParameter(2).getValue().SetAsInt32(FileNo);
            cmd.getParameter(3).getValue().SetAsInt32(RecordNo);
            cmd.getParameter(4).getValue().SetAsInt32(Index);
            cmd.getParameter(5).getValue().SetAsBoolean(done);
            cmd.getParameter(6).getValue().SetAsJSONValue(blob);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(7).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for ImportCheckInOuts.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_ImportCheckInOuts_Metadata;
        /**
         * The JSON input comes before an Integer department, so the result sits at position 3.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_ImportCheckInOuts_Metadata() {
            if (TServerMethodsWeb_ImportCheckInOuts_Metadata == null) {
                TServerMethodsWeb_ImportCheckInOuts_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("JSONData", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("aDepartmentId", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_ImportCheckInOuts_Metadata;
        }


        /**
         * Posts the GUID, the JSON object and aDepartmentId, then casts slot 3 to TJSONObject.
         */
        public TJSONObject ImportCheckInOuts(String GUID, TJSONObject JSONData, int aDepartmentId) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TServerMethodsWeb.ImportCheckInOuts");
            cmd.prepare(get_TServerMethodsWeb_ImportCheckInOuts_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONData);
            cmd.getParameter(2).getValue().SetAsInt32(aDepartmentId);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetClientDatasetAsJSON.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetClientDatasetAsJSON_Metadata;
        /**
         * aFilterFieldListJSON is a JSON input, which is what makes this read-style call a POST.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetClientDatasetAsJSON_Metadata() {
            if (TServerMethodsWeb_GetClientDatasetAsJSON_Metadata == null) {
                TServerMethodsWeb_GetClientDatasetAsJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("aSessionGUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("aTableName", 1, 26, "string"),
                    new DSRESTParameterMetaData("aTableID", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("aFilterFieldListJSON", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetClientDatasetAsJSON_Metadata;
        }


        /**
         * Despite its name, this method posts, because slot 3 carries a JSON object. The table
         * name and id go to slots 1 and 2, and the result comes from slot 4.
         */
        public TJSONObject GetClientDatasetAsJSON(String aSessionGUID, String aTableName, int aTableID, TJSONObject aFilterFieldListJSON) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TServerMethodsWeb.GetClientDatasetAsJSON");
            cmd.prepare(get_TServerMethodsWeb_GetClientDatasetAsJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsString(aSessionGUID);
            cmd.getParameter(1).getValue().SetAsString(aTableName);
            cmd.getParameter(2).getValue().SetAsInt32(aTableID);
            cmd.getParameter(3).getValue().SetAsJSONValue(aFilterFieldListJSON);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(4).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for UpdateClientDatasetAsJSON.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_UpdateClientDatasetAsJSON_Metadata;
        /**
         * Same input types as GetClientDatasetAsJSON, but the result is declared as type 6,
         * Integer.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_UpdateClientDatasetAsJSON_Metadata() {
            if (TServerMethodsWeb_UpdateClientDatasetAsJSON_Metadata == null) {
                TServerMethodsWeb_UpdateClientDatasetAsJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("aSessionGUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("aTableName", 1, 26, "string"),
                    new DSRESTParameterMetaData("aTableID", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("aClientDatasetJSON", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("", 4, 6, "Integer")
                 };
            }
            return TServerMethodsWeb_UpdateClientDatasetAsJSON_Metadata;
        }


        /**
         * The Integer result is read with GetAsInt32 and returned as a Java int, so no JSON cast
         * takes place.
         */
        public int UpdateClientDatasetAsJSON(String aSessionGUID, String aTableName, int aTableID, TJSONObject aClientDatasetJSON) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TServerMethodsWeb.UpdateClientDatasetAsJSON");
            cmd.prepare(get_TServerMethodsWeb_UpdateClientDatasetAsJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsString(aSessionGUID);
            cmd.getParameter(1).getValue().SetAsString(aTableName);
            cmd.getParameter(2).getValue().SetAsInt32(aTableID);
            cmd.getParameter(3).getValue().SetAsJSONValue(aClientDatasetJSON);
            this.getConnection().execute(cmd);
            int ret = cmd.getParameter(4).getValue().GetAsInt32();
            return ret;
        }

        /**
         * Cache for ExecuteScript.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_ExecuteScript_Metadata;
        /**
         * GUID plus a JSON object input, with a JSON object result.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_ExecuteScript_Metadata() {
            if (TServerMethodsWeb_ExecuteScript_Metadata == null) {
                TServerMethodsWeb_ExecuteScript_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("JSONData", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_ExecuteScript_Metadata;
        }


        /**
         * Posts JSONData in slot 1 and returns the object from slot 2.
         */
        public TJSONObject ExecuteScript(String GUID, TJSONObject JSONData) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TServerMethodsWeb.ExecuteScript");
            cmd.prepare(get_TServerMethodsWeb_ExecuteScript_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONData);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetSession.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetSession_Metadata;
        /**
         * The result is declared with 4 and "Boolean", the same type pair used by the done inputs
         * of the blob uploads.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetSession_Metadata() {
            if (TServerMethodsWeb_GetSession_Metadata == null) {
                TServerMethodsWeb_GetSession_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("guid", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 4, "Boolean")
                 };
            }
            return TServerMethodsWeb_GetSession_Metadata;
        }


        /**
         * Returns the Boolean in slot 1 as a Java boolean through GetAsBoolean.
         */
        public boolean GetSession(String guid) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetSession");
            cmd.prepare(get_TServerMethodsWeb_GetSession_Metadata());
            cmd.getParameter(0).getValue().SetAsString(guid);
            this.getConnection().execute(cmd);
            boolean ret = cmd.getParameter(1).getValue().GetAsBoolean();
            return ret;
        }

        /**
         * Cache for ValidateUser.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_ValidateUser_Metadata;
        /**
         * aMessage is marked 3 and is the only such entry in the class. The call method writes it
         * before execute and reads it back afterwards, so it acts as both input and output.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_ValidateUser_Metadata() {
            if (TServerMethodsWeb_ValidateUser_Metadata == null) {
                TServerMethodsWeb_ValidateUser_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("aSessionGUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("aUserId", 1, 26, "string"),
                    new DSRESTParameterMetaData("aPassword", 1, 26, "string"),
                    new DSRESTParameterMetaData("aMessage", 3, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 4, "Boolean")
                 };
            }
            return TServerMethodsWeb_ValidateUser_Metadata;
        }

        /**
         * Bundles the two values ValidateUser reads back: the Boolean result and the possibly
         * updated aMessage string.
         */
        public static class ValidateUserReturns {
            public boolean returnValue;
            public String aMessage;
        }

        /**
         * Sends four strings over GET, including aPassword as a plain string parameter. The
         * returned object pairs slot 3 with slot 4.
         */
        public ValidateUserReturns ValidateUser(String aSessionGUID, String aUserId, String aPassword, String aMessage) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.ValidateUser");
            cmd.prepare(get_TServerMethodsWeb_ValidateUser_Metadata());
            cmd.getParameter(0).getValue().SetAsString(aSessionGUID);
            cmd.getParameter(1).getValue().SetAsString(aUserId);
            cmd.getParameter(2).getValue().SetAsString(aPassword);
            cmd.getParameter(3).getValue().SetAsString(aMessage);
            this.getConnection().execute(cmd);
            ValidateUserReturns ret = new ValidateUserReturns();
            // Slot 3 is read back even though it was written above, because the server may replace
            // the message. The value returned is whatever the slot holds after execute, not the
            // argument that was passed in.
            ret.aMessage = cmd.getParameter(3).getValue().GetAsString();
            ret.returnValue = cmd.getParameter(4).getValue().GetAsBoolean();
            return ret;
        }

        /**
         * Cache for GetReportList.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetReportList_Metadata;
        /**
         * The result is declared as 37 with "TJSONValue" rather than "TJSONObject", so the result
         * type is left general.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetReportList_Metadata() {
            if (TServerMethodsWeb_GetReportList_Metadata == null) {
                TServerMethodsWeb_GetReportList_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("aSessionGUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("aReportType", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONValue")
                 };
            }
            return TServerMethodsWeb_GetReportList_Metadata;
        }


        /**
         * Returns the TJSONValue from slot 2 without a cast. Unlike the TJSONObject methods, any
         * kind of JSON value passes through here.
         */
        public TJSONValue GetReportList(String aSessionGUID, String aReportType) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetReportList");
            cmd.prepare(get_TServerMethodsWeb_GetReportList_Metadata());
            cmd.getParameter(0).getValue().SetAsString(aSessionGUID);
            cmd.getParameter(1).getValue().SetAsString(aReportType);
            this.getConnection().execute(cmd);
            TJSONValue ret = cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetReportFilters.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetReportFilters_Metadata;
        /**
         * Two string inputs and a general JSON value result.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetReportFilters_Metadata() {
            if (TServerMethodsWeb_GetReportFilters_Metadata == null) {
                TServerMethodsWeb_GetReportFilters_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("aSessionGUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("aReportID", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONValue")
                 };
            }
            return TServerMethodsWeb_GetReportFilters_Metadata;
        }


        /**
         * Returns slot 2 uncast, like GetReportList.
         */
        public TJSONValue GetReportFilters(String aSessionGUID, String aReportID) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetReportFilters");
            cmd.prepare(get_TServerMethodsWeb_GetReportFilters_Metadata());
            cmd.getParameter(0).getValue().SetAsString(aSessionGUID);
            cmd.getParameter(1).getValue().SetAsString(aReportID);
            this.getConnection().execute(cmd);
            TJSONValue ret = cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetReportXML.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetReportXML_Metadata;
        /**
         * aReportFilters is a general JSON value input at position 3, and the result is a general
         * JSON value at position 4.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetReportXML_Metadata() {
            if (TServerMethodsWeb_GetReportXML_Metadata == null) {
                TServerMethodsWeb_GetReportXML_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("aSessionGUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("aReportID", 1, 26, "string"),
                    new DSRESTParameterMetaData("aFileName", 1, 26, "string"),
                    new DSRESTParameterMetaData("aReportFilters", 1, 37, "TJSONValue"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONValue")
                 };
            }
            return TServerMethodsWeb_GetReportXML_Metadata;
        }


        /**
         * Posts because of the JSON filter argument. aFileName is sent as a string in slot 2, and
         * slot 4 is returned without a cast.
         */
        public TJSONValue GetReportXML(String aSessionGUID, String aReportID, String aFileName, TJSONValue aReportFilters) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TServerMethodsWeb.GetReportXML");
            cmd.prepare(get_TServerMethodsWeb_GetReportXML_Metadata());
            cmd.getParameter(0).getValue().SetAsString(aSessionGUID);
            cmd.getParameter(1).getValue().SetAsString(aReportID);
            cmd.getParameter(2).getValue().SetAsString(aFileName);
            cmd.getParameter(3).getValue().SetAsJSONValue(aReportFilters);
            this.getConnection().execute(cmd);
            TJSONValue ret = cmd.getParameter(4).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for PutFile.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_PutFile_Metadata;
        /**
         * Stream carries 33 with "TStream" and the result carries 18 with "Int64", the only such
         * pairs besides those in GetFile.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_PutFile_Metadata() {
            if (TServerMethodsWeb_PutFile_Metadata == null) {
                TServerMethodsWeb_PutFile_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("aSessionGUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("FilenameAtServer", 1, 26, "string"),
                    new DSRESTParameterMetaData("Stream", 1, 33, "TStream"),
                    new DSRESTParameterMetaData("", 4, 18, "Int64")
                 };
            }
            return TServerMethodsWeb_PutFile_Metadata;
        }


        /**
         * The stream is attached with SetAsStream in slot 2, which makes this a POST. The Int64
         * result in slot 3 is returned as a Java long.
         */
        public long PutFile(String aSessionGUID, String FilenameAtServer, TStream Stream) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TServerMethodsWeb.PutFile");
            cmd.prepare(get_TServerMethodsWeb_PutFile_Metadata());
            cmd.getParameter(0).getValue().SetAsString(aSessionGUID);
            cmd.getParameter(1).getValue().SetAsString(FilenameAtServer);
            cmd.getParameter(2).getValue().SetAsStream(Stream);
            this.getConnection().execute(cmd);
            long ret = cmd.getParameter(3).getValue().GetAsInt64();
            return ret;
        }

        /**
         * Cache for GetFile.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetFile_Metadata;
        /**
         * FileSize is marked 2. The call method never writes it and only reads it after execute,
         * so it is purely an output. The stream result is last.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetFile_Metadata() {
            if (TServerMethodsWeb_GetFile_Metadata == null) {
                TServerMethodsWeb_GetFile_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("aSessionGUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("FilenameAtServer", 1, 26, "string"),
                    new DSRESTParameterMetaData("FileSize", 2, 18, "Int64"),
                    new DSRESTParameterMetaData("", 4, 33, "TStream")
                 };
            }
            return TServerMethodsWeb_GetFile_Metadata;
        }

        /**
         * Carries both outputs of GetFile: the stream and the file size.
         */
        public static class GetFileReturns {
            public TStream returnValue;
            public long FileSize;
        }

        /**
         * Only slots 0 and 1 are written. Slot 2 (FileSize, read with GetAsInt64) and slot 3 (the
         * stream) are read after execute. The call is a GET because the stream is an output, not
         * an input.
         */
        public GetFileReturns GetFile(String aSessionGUID, String FilenameAtServer) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetFile");
            cmd.prepare(get_TServerMethodsWeb_GetFile_Metadata());
            cmd.getParameter(0).getValue().SetAsString(aSessionGUID);
            cmd.getParameter(1).getValue().SetAsString(FilenameAtServer);
            this.getConnection().execute(cmd);
            GetFileReturns ret = new GetFileReturns();
            ret.FileSize = cmd.getParameter(2).getValue().GetAsInt64();
            ret.returnValue = cmd.getParameter(3).getValue().GetAsStream();
            return ret;
        }

        /**
         * Cache for GenerateSigCaptureWaiver.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GenerateSigCaptureWaiver_Metadata;
        /**
         * Two JSON object inputs sit between the GUID and the template file name.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GenerateSigCaptureWaiver_Metadata() {
            if (TServerMethodsWeb_GenerateSigCaptureWaiver_Metadata == null) {
                TServerMethodsWeb_GenerateSigCaptureWaiver_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("aInvoiceJSON", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("aInvoiceReceiptJSON", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("aWaiverTemplateFileName", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GenerateSigCaptureWaiver_Metadata;
        }


        /**
         * aInvoiceJSON goes to slot 1 and aInvoiceReceiptJSON to slot 2. Swapping the arguments
         * would send each object in the other's slot, because both slots share the same type.
         */
        public TJSONObject GenerateSigCaptureWaiver(String GUID, TJSONObject aInvoiceJSON, TJSONObject aInvoiceReceiptJSON, String aWaiverTemplateFileName) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TServerMethodsWeb.GenerateSigCaptureWaiver");
            cmd.prepare(get_TServerMethodsWeb_GenerateSigCaptureWaiver_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsJSONValue(aInvoiceJSON);
            cmd.getParameter(2).getValue().SetAsJSONValue(aInvoiceReceiptJSON);
            cmd.getParameter(3).getValue().SetAsString(aWaiverTemplateFileName);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(4).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetWaiverSettings.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetWaiverSettings_Metadata;
        /**
         * GUID and a JSON object result.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetWaiverSettings_Metadata() {
            if (TServerMethodsWeb_GetWaiverSettings_Metadata == null) {
                TServerMethodsWeb_GetWaiverSettings_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetWaiverSettings_Metadata;
        }


        /**
         * A GET with only the GUID. The object is cast from slot 1.
         */
        public TJSONObject GetWaiverSettings(String GUID) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetWaiverSettings");
            cmd.prepare(get_TServerMethodsWeb_GetWaiverSettings_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(1).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetFileListFromDirectoryByDepartment.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetFileListFromDirectoryByDepartment_Metadata;
        /**
         * Directory as a string, department as an Integer, then the result.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetFileListFromDirectoryByDepartment_Metadata() {
            if (TServerMethodsWeb_GetFileListFromDirectoryByDepartment_Metadata == null) {
                TServerMethodsWeb_GetFileListFromDirectoryByDepartment_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("aDirectory", 1, 26, "string"),
                    new DSRESTParameterMetaData("aDepartment", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetFileListFromDirectoryByDepartment_Metadata;
        }


        /**
         * aDirectory is forwarded as given. Nothing here checks or normalises the path before it
         * is sent.
         */
        public TJSONObject GetFileListFromDirectoryByDepartment(String GUID, String aDirectory, int aDepartment) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetFileListFromDirectoryByDepartment");
            cmd.prepare(get_TServerMethodsWeb_GetFileListFromDirectoryByDepartment_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsString(aDirectory);
            cmd.getParameter(2).getValue().SetAsInt32(aDepartment);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetFilterFileListFromDirectoryByDepartment.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetFilterFileListFromDirectoryByDepartment_Metadata;
        /**
         * Extends the previous layout with aStartDate and aFinishDate, both declared as strings,
         * which moves the result to position 5.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetFilterFileListFromDirectoryByDepartment_Metadata() {
            if (TServerMethodsWeb_GetFilterFileListFromDirectoryByDepartment_Metadata == null) {
                TServerMethodsWeb_GetFilterFileListFromDirectoryByDepartment_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("aDirectory", 1, 26, "string"),
                    new DSRESTParameterMetaData("aDepartment", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("aStartDate", 1, 26, "string"),
                    new DSRESTParameterMetaData("aFinishDate", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetFilterFileListFromDirectoryByDepartment_Metadata;
        }


        /**
         * The dates are sent as the caller's strings without parsing, so their format is whatever
         * the caller supplies. The object is read from slot 5.
         */
        public TJSONObject GetFilterFileListFromDirectoryByDepartment(String GUID, String aDirectory, int aDepartment, String aStartDate, String aFinishDate) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetFilterFileListFromDirectoryByDepartment");
            cmd.prepare(get_TServerMethodsWeb_GetFilterFileListFromDirectoryByDepartment_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsString(aDirectory);
            cmd.getParameter(2).getValue().SetAsInt32(aDepartment);
            cmd.getParameter(3).getValue().SetAsString(aStartDate);
            cmd.getParameter(4).getValue().SetAsString(aFinishDate);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(5).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for DeleteFileFromDirectory.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_DeleteFileFromDirectory_Metadata;
        /**
         * GUID, a file path string and a JSON object result.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_DeleteFileFromDirectory_Metadata() {
            if (TServerMethodsWeb_DeleteFileFromDirectory_Metadata == null) {
                TServerMethodsWeb_DeleteFileFromDirectory_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("aFilePathName", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_DeleteFileFromDirectory_Metadata;
        }


        /**
         * Issues a GET even though the server method name refers to deletion, because this class
         * chooses the request type only by whether a JSON or stream input exists.
         */
        public TJSONObject DeleteFileFromDirectory(String GUID, String aFilePathName) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.DeleteFileFromDirectory");
            cmd.prepare(get_TServerMethodsWeb_DeleteFileFromDirectory_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsString(aFilePathName);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for SaveFileToDirectory.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_SaveFileToDirectory_Metadata;
        /**
         * signal and chunk are declared as strings, so the data goes as text rather than as a
         * stream or JSON.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_SaveFileToDirectory_Metadata() {
            if (TServerMethodsWeb_SaveFileToDirectory_Metadata == null) {
                TServerMethodsWeb_SaveFileToDirectory_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("aFilePathName", 1, 26, "string"),
                    new DSRESTParameterMetaData("signal", 1, 26, "string"),
                    new DSRESTParameterMetaData("chunk", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_SaveFileToDirectory_Metadata;
        }


        /**
         * All four inputs are strings, so this is a GET. The chunk therefore travels as a request
         * parameter, unlike PutFile, which posts a stream. The result comes from slot 4.
         */
        public TJSONObject SaveFileToDirectory(String GUID, String aFilePathName, String signal, String chunk) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.SaveFileToDirectory");
            cmd.prepare(get_TServerMethodsWeb_SaveFileToDirectory_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsString(aFilePathName);
            cmd.getParameter(2).getValue().SetAsString(signal);
            cmd.getParameter(3).getValue().SetAsString(chunk);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(4).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for OpenFileInDirectory.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_OpenFileInDirectory_Metadata;
        /**
         * Same layout as DeleteFileFromDirectory.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_OpenFileInDirectory_Metadata() {
            if (TServerMethodsWeb_OpenFileInDirectory_Metadata == null) {
                TServerMethodsWeb_OpenFileInDirectory_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("aFilePathName", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_OpenFileInDirectory_Metadata;
        }


        /**
         * Sends the GUID and path over GET and casts slot 2 to TJSONObject.
         */
        public TJSONObject OpenFileInDirectory(String GUID, String aFilePathName) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.OpenFileInDirectory");
            cmd.prepare(get_TServerMethodsWeb_OpenFileInDirectory_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsString(aFilePathName);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for ConvertDocument.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_ConvertDocument_Metadata;
        /**
         * A single JSON object input with no GUID, so the result is at position 1.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_ConvertDocument_Metadata() {
            if (TServerMethodsWeb_ConvertDocument_Metadata == null) {
                TServerMethodsWeb_ConvertDocument_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("Jdoc", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_ConvertDocument_Metadata;
        }


        /**
         * Posts Jdoc in slot 0, with no session identifier, and returns the object from slot 1.
         */
        public TJSONObject ConvertDocument(TJSONObject Jdoc) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TServerMethodsWeb.ConvertDocument");
            cmd.prepare(get_TServerMethodsWeb_ConvertDocument_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(Jdoc);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(1).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for SendEmail.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_SendEmail_Metadata;
        /**
         * Eight entries with no GUID: five strings, Files and Options as JSON objects, then the
         * result.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_SendEmail_Metadata() {
            if (TServerMethodsWeb_SendEmail_Metadata == null) {
                TServerMethodsWeb_SendEmail_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("eFrom", 1, 26, "string"),
                    new DSRESTParameterMetaData("eTo", 1, 26, "string"),
                    new DSRESTParameterMetaData("eSubject", 1, 26, "string"),
                    new DSRESTParameterMetaData("Body", 1, 26, "string"),
                    new DSRESTParameterMetaData("Body64", 1, 26, "string"),
                    new DSRESTParameterMetaData("Files", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("Options", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_SendEmail_Metadata;
        }


        /**
         * Body and Body64 fill slots 3 and 4 as separate strings, and Files and Options fill slots
         * 5 and 6. The JSON inputs make this a POST, and the result comes from slot 7.
         */
        public TJSONObject SendEmail(String eFrom, String eTo, String eSubject, String Body, String Body64, TJSONObject Files, TJSONObject Options) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TServerMethodsWeb.SendEmail");
            cmd.prepare(get_TServerMethodsWeb_SendEmail_Metadata());
            cmd.getParameter(0).getValue().SetAsString(eFrom);
            cmd.getParameter(1).getValue().SetAsString(eTo);
            cmd.getParameter(2).getValue().SetAsString(eSubject);
            cmd.getParameter(3).getValue().SetAsString(Body);
            cmd.getParameter(4).getValue().SetAsString(Body64);
            cmd.getParameter(5).getValue().SetAsJSONValue(Files);
            cmd.getParameter(6).getValue().SetAsJSONValue(Options);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(7).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetSignedDocs.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetSignedDocs_Metadata;
        /**
         * Department is declared as a string here, whereas several other layouts in this class
         * declare their department inputs as Integer.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetSignedDocs_Metadata() {
            if (TServerMethodsWeb_GetSignedDocs_Metadata == null) {
                TServerMethodsWeb_GetSignedDocs_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("Department", 1, 26, "string"),
                    new DSRESTParameterMetaData("mask", 1, 26, "string"),
                    new DSRESTParameterMetaData("Options", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetSignedDocs_Metadata;
        }


        /**
         * Posts Department and mask as strings plus the Options object, and returns slot 3.
         */
        public TJSONObject GetSignedDocs(String Department, String mask, TJSONObject Options) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TServerMethodsWeb.GetSignedDocs");
            cmd.prepare(get_TServerMethodsWeb_GetSignedDocs_Metadata());
            cmd.getParameter(0).getValue().SetAsString(Department);
            cmd.getParameter(1).getValue().SetAsString(mask);
            cmd.getParameter(2).getValue().SetAsJSONValue(Options);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetFilledDocs.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetFilledDocs_Metadata;
        /**
         * Same three inputs as the GetSignedDocs layout.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetFilledDocs_Metadata() {
            if (TServerMethodsWeb_GetFilledDocs_Metadata == null) {
                TServerMethodsWeb_GetFilledDocs_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("Department", 1, 26, "string"),
                    new DSRESTParameterMetaData("mask", 1, 26, "string"),
                    new DSRESTParameterMetaData("Options", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetFilledDocs_Metadata;
        }


        /**
         * Differs from GetSignedDocs only in the command text.
         */
        public TJSONObject GetFilledDocs(String Department, String mask, TJSONObject Options) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TServerMethodsWeb.GetFilledDocs");
            cmd.prepare(get_TServerMethodsWeb_GetFilledDocs_Metadata());
            cmd.getParameter(0).getValue().SetAsString(Department);
            cmd.getParameter(1).getValue().SetAsString(mask);
            cmd.getParameter(2).getValue().SetAsJSONValue(Options);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetTemplateDocs.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetTemplateDocs_Metadata;
        /**
         * Third layout with Department, mask and Options.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetTemplateDocs_Metadata() {
            if (TServerMethodsWeb_GetTemplateDocs_Metadata == null) {
                TServerMethodsWeb_GetTemplateDocs_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("Department", 1, 26, "string"),
                    new DSRESTParameterMetaData("mask", 1, 26, "string"),
                    new DSRESTParameterMetaData("Options", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetTemplateDocs_Metadata;
        }


        /**
         * Same slot mapping as the two methods above: Options in slot 2 and the result in slot 3.
         */
        public TJSONObject GetTemplateDocs(String Department, String mask, TJSONObject Options) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TServerMethodsWeb.GetTemplateDocs");
            cmd.prepare(get_TServerMethodsWeb_GetTemplateDocs_Metadata());
            cmd.getParameter(0).getValue().SetAsString(Department);
            cmd.getParameter(1).getValue().SetAsString(mask);
            cmd.getParameter(2).getValue().SetAsJSONValue(Options);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetInvoiceJSONByReferenceNo.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetInvoiceJSONByReferenceNo_Metadata;
        /**
         * Like the GetInvoiceJSON layout, but the lookup key is named aReferenceNo.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetInvoiceJSONByReferenceNo_Metadata() {
            if (TServerMethodsWeb_GetInvoiceJSONByReferenceNo_Metadata == null) {
                TServerMethodsWeb_GetInvoiceJSONByReferenceNo_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("aReferenceNo", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetInvoiceJSONByReferenceNo_Metadata;
        }


        /**
         * Sends the GUID and reference string over GET and casts slot 2.
         */
        public TJSONObject GetInvoiceJSONByReferenceNo(String GUID, String aReferenceNo) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetInvoiceJSONByReferenceNo");
            cmd.prepare(get_TServerMethodsWeb_GetInvoiceJSONByReferenceNo_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsString(aReferenceNo);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetAccountsJSON.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetAccountsJSON_Metadata;
        /**
         * firstId and chunkLimit are both Integer inputs, placing the result at position 3.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetAccountsJSON_Metadata() {
            if (TServerMethodsWeb_GetAccountsJSON_Metadata == null) {
                TServerMethodsWeb_GetAccountsJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("firstId", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("chunkLimit", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetAccountsJSON_Metadata;
        }


        /**
         * firstId goes to slot 1 and chunkLimit to slot 2 as Int32. Zero or negative values are
         * forwarded to the server without checks.
         */
        public TJSONObject GetAccountsJSON(String GUID, int firstId, int chunkLimit) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetAccountsJSON");
            cmd.prepare(get_TServerMethodsWeb_GetAccountsJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsInt32(firstId);
            cmd.getParameter(2).getValue().SetAsInt32(chunkLimit);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetInventoryCategoriesJSON.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetInventoryCategoriesJSON_Metadata;
        /**
         * GUID and a JSON object result only.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetInventoryCategoriesJSON_Metadata() {
            if (TServerMethodsWeb_GetInventoryCategoriesJSON_Metadata == null) {
                TServerMethodsWeb_GetInventoryCategoriesJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetInventoryCategoriesJSON_Metadata;
        }


        /**
         * A GET with one input. The object is cast from slot 1.
         */
        public TJSONObject GetInventoryCategoriesJSON(String GUID) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetInventoryCategoriesJSON");
            cmd.prepare(get_TServerMethodsWeb_GetInventoryCategoriesJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(1).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetSimpleInventoryJSONByCategory.
         */
        private DSRESTParameterMetaData[] TServerMethodsWeb_GetSimpleInventoryJSONByCategory_Metadata;
        /**
         * Six entries: GUID, aCatNumber as a string, three Integer inputs, and the result.
         */
        private DSRESTParameterMetaData[] get_TServerMethodsWeb_GetSimpleInventoryJSONByCategory_Metadata() {
            if (TServerMethodsWeb_GetSimpleInventoryJSONByCategory_Metadata == null) {
                TServerMethodsWeb_GetSimpleInventoryJSONByCategory_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("GUID", 1, 26, "string"),
                    new DSRESTParameterMetaData("aCatNumber", 1, 26, "string"),
                    new DSRESTParameterMetaData("aFirstId", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("aChunkLimit", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("aDepartment", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                 };
            }
            return TServerMethodsWeb_GetSimpleInventoryJSONByCategory_Metadata;
        }


        /**
         * aCatNumber is sent as a string even though it is called a number. The three ints fill
         * slots 2 to 4 in argument order, and the object is read from slot 5.
         */
        public TJSONObject GetSimpleInventoryJSONByCategory(String GUID, String aCatNumber, int aFirstId, int aChunkLimit, int aDepartment) throws DBXException {
            DSRESTCommand cmd = this.getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TServerMethodsWeb.GetSimpleInventoryJSONByCategory");
            cmd.prepare(get_TServerMethodsWeb_GetSimpleInventoryJSONByCategory_Metadata());
            cmd.getParameter(0).getValue().SetAsString(GUID);
            cmd.getParameter(1).getValue().SetAsString(aCatNumber);
            cmd.getParameter(2).getValue().SetAsInt32(aFirstId);
            cmd.getParameter(3).getValue().SetAsInt32(aChunkLimit);
            cmd.getParameter(4).getValue().SetAsInt32(aDepartment);
            this.getConnection().execute(cmd);
            TJSONObject ret = (TJSONObject) cmd.getParameter(5).getValue().GetAsJSONValue();
            return ret;
        }

    }
}
