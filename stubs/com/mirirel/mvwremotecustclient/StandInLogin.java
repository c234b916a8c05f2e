// Stand-in handlers for connecting and logging in: client and server info, enrolment, login and the firm list, the open
// firm's features and config, banner images and notes, deleting an enrolment; and the supplier directory's search.
package com.mirirel.mvwremotecustclient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StandInLogin {
    static final String[] ACCOUNT_CONFIG_KEYS = {"ACNAME", "ACSHORTADD", "ACTEL", "ACMOBILE", "PARTYCD", "LOCALPARTY"};

    public static void register(Map<String, StandInServer.Handler> map) {
        map.put("SubmitClientInfo", StandInLogin::SubmitClientInfo);
        map.put("GetServerInfo", StandInLogin::GetServerInfo);
        map.put("EnrollCust", StandInLogin::EnrollCust);
        map.put("GetEnrollStatus", StandInLogin::GetEnrollStatus);
        map.put("LoginCustomerAndroid", (request, session) -> Login(request, session, false));
        map.put("LoginCustomerWithMultiFirmSupport", (request, session) -> Login(request, session, true));
        map.put("OpenSelectedFirmAndGetFeaturesForCustConnect", StandInLogin::OpenSelectedFirm);
        map.put("ServerCommonConfig.RetrieveConfigData", StandInLogin::RetrieveConfigData);
        map.put("ServerCommonConfig.RetrieveMaxSaleOrderItemsServerConfigData", StandInLogin::RetrieveMaxSaleOrderItems);
        map.put("CClientImageBannersAndNotes.GetImageAndNoteDetails", StandInLogin::GetImageAndNoteDetails);
        map.put("MstCustomerEnrollment.DeleteEnrollment", StandInLogin::DeleteEnrollment);
    }

    static JSONObject SubmitClientInfo(JSONObject request, StandInSession session) throws JSONException {
        int nClientVersion = request.getInt("ClientVersion");
        int nMinVersion = session.data.Server().optInt("MinClientVersion", 1);
        if (nClientVersion < nMinVersion)
            return StandInServer.Fail("Client version " + nClientVersion + " is no longer supported; please update the app to version " + nMinVersion + " or later");
        return StandInServer.Ok();
    }

    static JSONObject GetServerInfo(JSONObject request, StandInSession session) throws JSONException {
        JSONObject server = session.data.Server();
        return StandInServer.Ok().put(AppConstants.KEY_APPLICATION_NAME, server.getString("ApplicationName"))
                .put(AppConstants.KEY_VERSION_MAJOR, server.getInt("VersionMajor")).put(AppConstants.KEY_VERSION_MINOR, server.getInt("VersionMinor"))
                .put(AppConstants.KEY_SERVER_VERSION, server.getInt("ServerVersion"));
    }

    static JSONObject EnrollCust(JSONObject request, StandInSession session) throws JSONException {
        String strShopName = request.optString("ShopName").trim();
        if (strShopName.isEmpty()) return StandInServer.Fail("Shop name is required for enrolment");
        JSONObject enrolment = session.data.AddEnrolment(strShopName, request.optString("ShortAddr"), request.optString("EMail"), request.optString("Mobile"));
        int nUserId = enrolment.getInt("UserId");
        session.server.Log(String.format("Enrolment request: UserId %d, shop '%s' (%s, %s, %s), account '%s': %s", nUserId, strShopName,
                enrolment.optString("ShortAddr"), enrolment.optString("Mobile"), enrolment.optString("EMail"), enrolment.getString("ACNAME"),
                enrolment.getInt("active") != 0 ? "active" : "pending; type 'activate " + nUserId + "' to activate it"));
        return StandInServer.Ok().put("UserId", nUserId).put(AppConstants.KEY_ENROLL_ACTIVE, enrolment.getInt("active"));
    }

    static JSONObject GetEnrollStatus(JSONObject request, StandInSession session) throws JSONException {
        JSONObject enrolment = KnownEnrolment(session, request.getInt("UserId"));
        int nActive = enrolment.getInt("active");
        JSONObject reply = StandInServer.Ok();
        // A single-firm (older) server answers its one firm's processed details here too.
        if (nActive != 0 && request.optInt("SkipGettingProcessedFirmDetails", 0) != 1) {
            JSONObject firm = CustomerFirms(session, enrolment).get(0);
            reply = FirmFeatures(session.data, firm, session.data.Account(firm, enrolment.getString("ACNAME")));
        }
        return reply.put(AppConstants.KEY_ENROLL_ACTIVE, nActive);
    }

    /** Both login names answer the customer's firms; the older one also opens the first (a single-firm server's only firm). */
    static JSONObject Login(JSONObject request, StandInSession session, boolean bMultiFirm) throws JSONException {
        JSONObject server = session.data.Server();
        if (bMultiFirm && server.getInt("VersionMajor") * 1000 + server.getInt("VersionMinor") < 2033)
            return StandInServer.Fail(StandInServer.UnknownRequest("LoginCustomerWithMultiFirmSupport"));
        JSONObject enrolment = KnownEnrolment(session, request.getInt("UserId"));
        if (enrolment.getInt("active") == 0)
            return StandInServer.Fail("Your enrolment is not active yet, please wait for supplier activation and connect again");
        List<JSONObject> firms = CustomerFirms(session, enrolment);
        session.Login(enrolment);
        JSONArray records = new JSONArray();
        for (JSONObject firm : firms) records.put(new JSONArray().put(firm.getInt("FirmId")).put(firm.getString("FIRMNAME")));
        // A multi-firm login reopens the firm this user last selected (as after the client's reconnect), if any.
        JSONObject firmOpen = bMultiFirm ? session.data.Firm(enrolment.optInt("FirmId")) : firms.get(0);
        if (firmOpen != null) session.OpenFirm(firmOpen, session.data.Account(firmOpen, enrolment.getString("ACNAME")));
        return StandInServer.Ok().put(AppConstants.KEY_FIRM_LIST, records);
    }

    static JSONObject OpenSelectedFirm(JSONObject request, StandInSession session) throws JSONException {
        JSONObject enrolment = session.RequireLogin();
        int nUserId = request.getInt("UserId"), nFirmId = request.getInt("FirmId");
        if (nUserId != session.UserId()) return StandInServer.Fail("UserId " + nUserId + " is not the user logged in on this connection");
        JSONObject firm = session.data.Firm(nFirmId);
        JSONObject account = firm == null ? null : session.data.Account(firm, enrolment.getString("ACNAME"));
        if (account == null) return StandInServer.Fail("Firm " + nFirmId + " has no account for " + enrolment.getString("ACNAME"));
        session.OpenFirm(firm, account);
        enrolment.put("FirmId", nFirmId);   // kept per user (48 names the UserId), not per connection
        return FirmFeatures(session.data, firm, account);
    }

    /** The reply to OpenSelectedFirmAndGetFeaturesForCustConnect: the firm's features overridden by the account's. */
    static JSONObject FirmFeatures(StandInData data, JSONObject firm, JSONObject account) throws JSONException {
        JSONObject reply = StandInServer.Ok().put("BroadcastMsg", "").put("LoginMsg", "");
        Merge(reply, firm.optJSONObject("features"));
        Merge(reply, account.optJSONObject("features"));
        return reply.put("ImagesCount", StandInData.Array(firm, "images").length()).put("NotesCount", StandInData.Array(firm, "notes").length())
                .put("CountOfCustLinkedBranches", StandInData.Array(account, "branches").length());
    }

    static JSONObject RetrieveConfigData(JSONObject request, StandInSession session) throws JSONException {
        JSONObject firm = session.RequireFirm(), account = session.account;
        JSONObject reply = StandInServer.Ok();
        Merge(reply, firm.optJSONObject("config"));
        Merge(reply, account.optJSONObject("config"));
        for (String strKey : ACCOUNT_CONFIG_KEYS) reply.put(strKey, account.get(strKey));
        return reply.put("FIRMNAME", firm.getString("FIRMNAME")).put("FIRMID", firm.getInt("FirmId"))
                .put("FINYEARSTART", StandInData.FormatDate(session.data.FinYearStart(firm)))
                .put("FIRSTYEAR", StandInData.FormatDate(session.data.FirstYear(firm)));
    }

    static JSONObject RetrieveMaxSaleOrderItems(JSONObject request, StandInSession session) throws JSONException {
        JSONObject firm = session.RequireFirm();
        double nMaxItems = session.data.ConfigNumber(firm, session.account, "MAXSALEORDERITEMS", 0);
        int nBranchId = request.optInt("BranchId", 0);
        if (nBranchId > 0) {
            JSONObject branch = session.data.Branch(firm, nBranchId);
            if (branch == null || !Contains(StandInData.Array(session.account, "branches"), nBranchId))
                return StandInServer.Fail("Branch " + nBranchId + " is not linked to " + session.account.getString("ACNAME"));
            nMaxItems = branch.optDouble("MAXSALEORDERITEMS", nMaxItems);
        }
        return StandInServer.Ok().put("MAXSALEORDERITEMS", nMaxItems);
    }

    static JSONObject GetImageAndNoteDetails(JSONObject request, StandInSession session) throws Exception {
        JSONObject firm = session.RequireFirm();
        int nImageSrNo = request.getInt("ImageSrNo"), nNoteSrNo = request.getInt("NoteSrNo");
        JSONArray images = StandInData.Array(firm, "images"), notes = StandInData.Array(firm, "notes");
        JSONObject reply = StandInServer.Ok();
        if (nImageSrNo != -1) {
            if (nImageSrNo < 0 || nImageSrNo >= images.length()) return StandInServer.Fail("No image " + nImageSrNo + "; there are " + images.length());
            String strFileName = images.getJSONObject(nImageSrNo).getString("FileName");
            File file = session.data.ImageFile(strFileName);
            if (!file.isFile()) return StandInServer.Fail("Image file " + strFileName + " is missing at the supplier");
            reply.put("FileName", strFileName).put("_base64_ImageData", Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())));
        }
        if (nNoteSrNo != -1) {
            if (nNoteSrNo < 0 || nNoteSrNo >= notes.length()) return StandInServer.Fail("No note " + nNoteSrNo + "; there are " + notes.length());
            reply.put("Note", notes.getString(nNoteSrNo));
        }
        return reply;
    }

    static JSONObject DeleteEnrollment(JSONObject request, StandInSession session) throws JSONException {
        session.RequireLogin();
        int nUserId = request.getInt("id");
        if (nUserId != session.UserId()) return StandInServer.Fail("UserId " + nUserId + " is not the user logged in on this connection");
        String strShopName = session.enrolment.optString("ShopName");
        session.data.DeleteEnrolment(nUserId);
        session.Login(null);
        session.server.Log("Enrolment of UserId " + nUserId + " (" + strShopName + ") deleted by the customer");
        return StandInServer.Ok();
    }

    /** The supplier directory: names containing the typed text (case ignored), at most the count asked. */
    static JSONObject Directory(JSONObject request, StandInData data) throws JSONException {
        if (!request.optString("MethodName").equals("GetMatchingSupplierList"))
            return StandInServer.Fail(StandInServer.UnknownRequest(request.optString("MethodName")));
        String strText = request.optString("TextToMatch").trim().toLowerCase();
        int nMax = request.optInt("RecordCountRequested", 25);
        JSONArray records = new JSONArray();
        for (JSONObject supplier : StandInData.Objects(data.root, "directory")) {
            if (records.length() >= nMax) break;
            if (supplier.getString("custname").toLowerCase().contains(strText))
                records.put(new JSONObject().put("custname", supplier.getString("custname"))
                        .put("shortaddr", supplier.getString("shortaddr")).put("server", supplier.getString("server")));
        }
        return StandInServer.Ok().put("records", records);
    }

    static JSONObject KnownEnrolment(StandInSession session, int nUserId) {
        JSONObject enrolment = session.data.Enrolment(nUserId);
        if (enrolment == null) throw new StandInServer.Refusal("No enrolment with UserId " + nUserId + " at this supplier");
        return enrolment;
    }

    static List<JSONObject> CustomerFirms(StandInSession session, JSONObject enrolment) throws JSONException {
        List<JSONObject> firms = session.data.CustomerFirms(enrolment);
        if (firms.isEmpty()) throw new StandInServer.Refusal("No firm of this supplier has an account for " + enrolment.getString("ACNAME"));
        return firms;
    }

    /** Copies from's keys into to, flags as they are (the data file writes them 0/1), JSON booleans turned into 0/1. */
    static void Merge(JSONObject to, JSONObject from) throws JSONException {
        if (from == null) return;
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String strKey = it.next();
            Object value = from.get(strKey);
            to.put(strKey, value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value);
        }
    }

    static boolean Contains(JSONArray array, double nValue) {
        for (int i = 0; i < array.length(); i++) if (array.optDouble(i) == nValue) return true;
        return false;
    }
}
