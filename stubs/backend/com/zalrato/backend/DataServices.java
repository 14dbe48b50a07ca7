/*
 * Part of the stand-in for the school's backend (see Backend): the data services of class
 * "responsible" (kinship, student and responsible data, contract, documents, medicines) and the
 * health check-in of class "healthProtocolService".
 * Store keys: "kinships"; "dataResponsibles" (one record per idResponsible of "users");
 * "dataStudents" (each with the ids of its responsibles in "idResponsibles"); "dataContracts",
 * "dataContractAcceptances", "dataContractEmails"; "dataDocuments" (with the ids of the readers in
 * "readBy"); "dataFiles" (file name -> base64 bytes, served as files); "medicinePresentations",
 * "medicines"; "healthProtocol" (questions and the external link), "healthMeasurements".
 * An uploaded image comes as the base64 parameter "image" and is kept as a file.
 */
package com.zalrato.backend;

import com.zalrato.backend.Backend.BackendError;
import com.zalrato.backend.Backend.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Iterator;

class DataServices {

    static void register(Backend backend) throws JSONException {
        JSONObject files = backend.store().optJSONObject("dataFiles");
        if (files != null) {
            for (Iterator<String> names = files.keys(); names.hasNext(); ) {
                String name = names.next();
                backend.files().put(name, Base64.getDecoder().decode(files.getString(name)));
            }
        }
        backend.register("responsible", "getKinshipNames", call -> {
            call.user();
            return call.list("kinships");
        });
        backend.register("responsible", "getContractData", DataServices::getContractData);
        backend.register("responsible", "acceptContract", DataServices::acceptContract);
        backend.register("responsible", "sendContractEmail", DataServices::sendContractEmail);
        backend.register("responsible", "getResponsibleData", DataServices::getResponsibleData);
        backend.register("responsible", "setResponsibleData", DataServices::setResponsibleData);
        backend.register("responsible", "getStudentsData", DataServices::getStudentsData);
        backend.register("responsible", "setStudentData", DataServices::setStudentData);
        backend.register("responsible", "getDataMaintainList", DataServices::getDataMaintainList);
        backend.register("responsible", "getDocuments", DataServices::getDocuments);
        backend.register("responsible", "recordViewDocument", DataServices::recordViewDocument);
        backend.register("responsible", "getMedicinePresentations", call -> {
            call.user();
            return new JSONObject().put("presentations", call.list("medicinePresentations"));
        });
        backend.register("responsible", "getStudentMedicines", DataServices::getStudentMedicines);
        backend.register("responsible", "addStudentMedicine", DataServices::addStudentMedicine);
        backend.register("responsible", "setStudentMedicine", DataServices::setStudentMedicine);
        backend.register("responsible", "removeStudentMedicine", DataServices::removeStudentMedicine);
        backend.register("healthProtocolService", "getStudentCheckinProtocol", DataServices::getStudentCheckinProtocol);
        backend.register("healthProtocolService", "saveMeasurements", DataServices::saveMeasurements);
    }

    // Contract ------------------------------------------------------------------------------

    /** The school's current contract (the last one of the list). */
    private static JSONObject contract(Call call) throws Exception {
        JSONArray contracts = call.list("dataContracts");
        if (contracts.length() == 0) {
            throw new BackendError("ER25", "No contract");
        }
        return contracts.getJSONObject(contracts.length() - 1);
    }

    static Object getContractData(Call call) throws Exception {
        call.user();
        return contract(call);
    }

    static Object acceptContract(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject contract = contract(call);
        if (contract.getInt("idDocument") != call.parameters.optInt("idDocument")) {
            throw new BackendError("ER25", "Not the current contract");
        }
        call.list("dataContractAcceptances").put(new JSONObject()
                .put("idResponsible", user.getInt("idResponsible"))
                .put("idDocument", contract.getInt("idDocument"))
                .put("date", LocalDate.now().toString()));
        user.put("confirmContract", false);
        return new JSONObject();
    }

    static Object sendContractEmail(Call call) throws Exception {
        JSONObject user = call.user();
        String email = call.parameters.optString("email");
        if (!isEmail(email)) {
            throw new BackendError("ER21", "Invalid e-mail");
        }
        call.list("dataContractEmails").put(new JSONObject()
                .put("idResponsible", user.getInt("idResponsible"))
                .put("idDocument", contract(call).getInt("idDocument"))
                .put("email", email));
        return new JSONObject();
    }

    // Responsible -----------------------------------------------------------------------------

    private static JSONObject responsible(Call call) throws Exception {
        JSONObject responsible = Backend.find(call.list("dataResponsibles"), "idResponsible", call.user().getInt("idResponsible"));
        if (responsible == null) {
            throw new BackendError("ER91", "No responsible");
        }
        return responsible;
    }

    static Object getResponsibleData(Call call) throws Exception {
        JSONObject responsible = responsible(call);
        JSONObject answer = new JSONObject(responsible.toString());
        answer.remove("idResponsible");
        answer.put("mediaURL", responsible.has("photo") ? call.fileURL(responsible.getString("photo")) : "");
        answer.remove("photo");
        return answer;
    }

    static Object setResponsibleData(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject responsible = responsible(call);
        JSONObject data = call.data();
        if (Backend.find(call.list("kinships"), "type", data.optString("kinshipName")) == null) {
            throw new BackendError("ER20", "Invalid kinship");
        }
        JSONArray emails = data.optJSONArray("emails") == null ? new JSONArray() : data.getJSONArray("emails");
        for (int i = 0; i < emails.length(); i++) {
            if (!isEmail(emails.getString(i))) {
                throw new BackendError("ER21", "Invalid e-mail");
            }
        }
        JSONArray telephones = data.optJSONArray("telephones") == null ? new JSONArray() : data.getJSONArray("telephones");
        for (int i = 0; i < telephones.length(); i++) {
            if (telephones.getString(i).replaceAll("\\D", "").length() < 8) {
                throw new BackendError("ER22", "Invalid phone");
            }
        }
        if (responsible.optBoolean("isResponsibleMasterDataEditionAllowed")) {
            responsible.put("name", data.optString("name", responsible.optString("name")));
            responsible.put("kinshipName", data.getString("kinshipName"));
        }
        responsible.put("telephones", telephones);
        responsible.put("emails", emails);
        responsible.put("comments", data.optString("comments"));
        responsible.put("isConfirmed", data.optBoolean("isConfirmed"));
        String photo = saveImage(call, "responsible_" + user.getInt("idResponsible"));
        if (photo != null) {
            responsible.put("photo", photo);
            responsible.put("idMedia", call.nextId());
        }
        user.put("confirmResponsible", false);
        MenuServices.dataSaved(call, user, false);
        return new JSONObject();
    }

    // Students --------------------------------------------------------------------------------

    /** The students of the caller, or ER41 when there is none. */
    private static JSONArray students(Call call) throws Exception {
        int idResponsible = call.user().getInt("idResponsible");
        JSONArray all = call.list("dataStudents");
        JSONArray students = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject student = all.getJSONObject(i);
            if (student.getJSONArray("idResponsibles").toString().matches(".*\\b" + idResponsible + "\\b.*")) {
                students.put(student);
            }
        }
        if (students.length() == 0) {
            throw new BackendError("ER41", "No student");
        }
        return students;
    }

    private static JSONObject student(Call call, int idStudent) throws Exception {
        JSONObject student = Backend.find(students(call), "idStudent", idStudent);
        if (student == null) {
            throw new BackendError("ER71", "No student");
        }
        return student;
    }

    static Object getStudentsData(Call call) throws Exception {
        JSONArray students = students(call);
        JSONArray answer = new JSONArray();
        for (int i = 0; i < students.length(); i++) {
            JSONObject student = students.getJSONObject(i);
            JSONObject data = new JSONObject(student.toString());
            data.remove("idResponsibles");
            data.remove("photo");
            String url = student.has("photo") ? call.fileURL(student.getString("photo")) : "";
            data.put("thumbnailURL", url);
            data.put("mediaURL", url);
            JSONArray responsibles = new JSONArray();
            JSONArray ids = student.getJSONArray("idResponsibles");
            for (int j = 0; j < ids.length(); j++) {
                JSONObject responsible = Backend.find(call.list("dataResponsibles"), "idResponsible", ids.getInt(j));
                if (responsible != null) {
                    responsibles.put(new JSONObject().put("name", responsible.getString("name"))
                            .put("kinshipName", responsible.getString("kinshipName")));
                }
            }
            data.put("responsibles", responsibles);
            data.put("kinshipTypes", call.list("kinships"));
            JSONArray newPickers = student.optJSONArray("newPickers") == null ? new JSONArray() : student.getJSONArray("newPickers");
            JSONArray pickers = new JSONArray();
            for (int j = 0; j < newPickers.length(); j++) {
                pickers.put(newPickers.getJSONObject(j).getString("name"));
            }
            data.put("pickers", pickers);
            data.put("newPickers", newPickers);
            answer.put(data);
        }
        return answer;
    }

    /** The app sends the pickers (objects) under "pickers"; they are kept as "newPickers". */
    static Object setStudentData(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject data = call.data();
        JSONObject student = student(call, data.optInt("idStudent"));
        JSONArray pickers = data.optJSONArray("pickers") == null ? new JSONArray() : data.getJSONArray("pickers");
        JSONArray newPickers = new JSONArray();
        for (int i = 0; i < pickers.length(); i++) {
            JSONObject picker = pickers.getJSONObject(i);
            if (Backend.find(call.list("kinships"), "idKinshipType", picker.optInt("FK_idKinshipType")) == null) {
                throw new BackendError("ER20", "Invalid kinship");
            }
            newPickers.put(new JSONObject()
                    .put("idPicker", picker.optInt("idPicker") == 0 ? call.nextId() : picker.getInt("idPicker"))
                    .put("name", picker.optString("name"))
                    .put("document", picker.optString("document"))
                    .put("fileName", picker.optString("fileName"))
                    .put("FK_idMediaContent", picker.optInt("FK_idMediaContent"))
                    .put("observation", picker.optString("observation"))
                    .put("FK_idKinshipType", picker.getInt("FK_idKinshipType")));
        }
        if (student.optBoolean("isResponsibleMasterDataEditionAllowed")) {
            student.put("comments", data.optString("comments"));
            student.put("healthPlanName", data.optString("healthPlanName"));
            student.put("healthPlanNumber", data.optString("healthPlanNumber"));
        }
        student.put("alergies", data.optJSONArray("alergies") == null ? new JSONArray() : data.getJSONArray("alergies"));
        student.put("newPickers", newPickers);
        student.put("isConfirmed", data.optBoolean("isConfirmed"));
        String photo = saveImage(call, "student_" + student.getInt("idStudent"));
        if (photo != null) {
            student.put("photo", photo);
            student.put("idMedia", call.nextId());
        }
        boolean allConfirmed = true;
        JSONArray students = students(call);
        for (int i = 0; i < students.length(); i++) {
            allConfirmed &= students.getJSONObject(i).optBoolean("isConfirmed");
        }
        if (allConfirmed) {
            user.put("confirmStudents", false);
        }
        MenuServices.dataSaved(call, user, true);
        return new JSONObject();
    }

    static Object getDataMaintainList(Call call) throws Exception {
        JSONObject responsible = responsible(call);
        JSONArray list = new JSONArray();
        list.put(new JSONObject()
                .put("id", responsible.getInt("idResponsible"))
                .put("name", responsible.getString("name"))
                .put("isResponsible", true)
                .put("gender", responsible.getString("gender"))
                .put("kinshipName", responsible.getString("kinshipName"))
                .put("mustUpdate", !responsible.optBoolean("isConfirmed"))
                .put("idMedia", responsible.optInt("idMedia", responsible.getInt("idResponsible")))
                .put("thumbnailURL", responsible.has("photo") ? call.fileURL(responsible.getString("photo")) : ""));
        JSONArray students = students(call);
        for (int i = 0; i < students.length(); i++) {
            JSONObject student = students.getJSONObject(i);
            list.put(new JSONObject()
                    .put("id", student.getInt("idStudent"))
                    .put("name", student.getString("name"))
                    .put("isResponsible", false)
                    .put("gender", student.getString("gender"))
                    .put("mustUpdate", !student.optBoolean("isConfirmed"))
                    .put("idMedia", student.optInt("idMedia", student.getInt("idStudent")))
                    .put("thumbnailURL", student.has("photo") ? call.fileURL(student.getString("photo")) : ""));
        }
        return list;
    }

    // Documents -------------------------------------------------------------------------------

    static Object getDocuments(Call call) throws Exception {
        int idResponsible = call.user().getInt("idResponsible");
        JSONArray documents = call.list("dataDocuments");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < documents.length(); i++) {
            JSONObject document = documents.getJSONObject(i);
            answer.put(new JSONObject()
                    .put("idSchoolDocument", document.getInt("idSchoolDocument"))
                    .put("title", document.getString("title"))
                    .put("mimeType", document.optString("mimeType"))
                    .put("fileName", document.optString("fileName"))
                    .put("documentURL", document.optString("fileName").isEmpty() ? "" : call.fileURL(document.getString("fileName")))
                    .put("documentLink", document.optString("documentLink"))
                    .put("documentText", document.optString("documentText"))
                    .put("isRead", isRead(document, idResponsible)));
        }
        return new JSONObject().put("data", answer);
    }

    static int unreadDocuments(Call call, JSONObject user) throws JSONException {
        int count = 0;
        JSONArray documents = call.list("dataDocuments");
        for (int i = 0; i < documents.length(); i++) {
            if (!isRead(documents.getJSONObject(i), user.getInt("idResponsible"))) {
                count++;
            }
        }
        return count;
    }

    static Object recordViewDocument(Call call) throws Exception {
        int idResponsible = call.user().getInt("idResponsible");
        JSONObject document = Backend.find(call.list("dataDocuments"), "idSchoolDocument", call.parameters.optInt("idSchoolDocument"));
        if (document == null) {
            throw new BackendError("ER53", "Document not found");
        }
        if (!isRead(document, idResponsible)) {
            Backend.list(document, "readBy").put(idResponsible);
        }
        return new JSONObject();
    }

    private static boolean isRead(JSONObject document, int idResponsible) throws JSONException {
        return Backend.list(document, "readBy").toString().matches(".*\\b" + idResponsible + "\\b.*");
    }

    // Medicines -------------------------------------------------------------------------------

    static Object getStudentMedicines(Call call) throws Exception {
        JSONArray students = students(call);
        JSONArray medicines = call.list("medicines");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < medicines.length(); i++) {
            JSONObject medicine = medicines.getJSONObject(i);
            if (Backend.find(students, "idStudent", medicine.getInt("idStudent")) != null) {
                JSONObject data = new JSONObject(medicine.toString());
                data.remove("prescription");
                data.put("prescriptionURL", medicine.has("prescription") ? call.fileURL(medicine.getString("prescription")) : "");
                answer.put(data);
            }
        }
        return answer;
    }

    /** Checks a medicine's period and times, and copies them into the stored record. */
    private static void fillMedicine(Call call, JSONObject medicine, JSONObject data) throws Exception {
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(data.optString("startDate"));
        } catch (DateTimeParseException e) {
            throw new BackendError("ER51", "Invalid start date");
        }
        try {
            end = LocalDate.parse(data.optString("endDate"));
        } catch (DateTimeParseException e) {
            throw new BackendError("ER51", "Invalid end date");
        }
        if (start.isBefore(LocalDate.now()) && !start.toString().equals(medicine.optString("startDate"))) {
            throw new BackendError("ER49", "Start date in the past");
        }
        if (end.isBefore(start)) {
            throw new BackendError("ER50", "End date before the start date");
        }
        JSONArray times = data.optJSONArray("times") == null ? new JSONArray() : data.getJSONArray("times");
        if (times.length() == 0) {
            throw new BackendError("ER69", "No time");
        }
        for (int i = 0; i < times.length(); i++) {
            if (!times.getString(i).matches("([01]\\d|2[0-3]):[0-5]\\d")) {
                throw new BackendError("ER69", "Invalid time");
            }
        }
        if (Backend.find(call.list("medicinePresentations"), "idPresentation", data.optInt("idPresentation")) == null) {
            throw new BackendError("ER53", "Choose the presentation");
        }
        medicine.put("name", data.optString("name"));
        medicine.put("idPresentation", data.getInt("idPresentation"));
        medicine.put("dose", data.optString("dose"));
        medicine.put("startDate", start.toString());
        medicine.put("endDate", end.toString());
        medicine.put("times", times);
        medicine.put("comments", data.optString("comments"));
        String prescription = saveImage(call, "prescription_" + medicine.getInt("idMedicine"));
        if (prescription != null) {
            medicine.put("prescription", prescription);
        }
    }

    static Object addStudentMedicine(Call call) throws Exception {
        JSONObject data = call.data();
        student(call, data.optInt("idStudent"));
        JSONObject medicine = new JSONObject().put("idStudent", data.getInt("idStudent"));
        medicine.put("idMedicine", call.nextId());
        fillMedicine(call, medicine, data);
        call.list("medicines").put(medicine);
        return new JSONObject().put("idMedicine", medicine.getInt("idMedicine"));
    }

    private static JSONObject medicine(Call call, int idStudent, int idMedicine) throws Exception {
        student(call, idStudent);
        JSONObject medicine = Backend.find(call.list("medicines"), "idMedicine", idMedicine);
        if (medicine == null || medicine.getInt("idStudent") != idStudent) {
            throw new BackendError("ER53", "Medicine not found");
        }
        return medicine;
    }

    static Object setStudentMedicine(Call call) throws Exception {
        JSONObject data = call.data();
        fillMedicine(call, medicine(call, data.optInt("idStudent"), data.optInt("idMedicine")), data);
        return new JSONObject();
    }

    static Object removeStudentMedicine(Call call) throws Exception {
        JSONObject medicine = medicine(call, call.parameters.optInt("idStudent"), call.parameters.optInt("idMedicine"));
        JSONArray medicines = call.list("medicines");
        for (int i = 0; i < medicines.length(); i++) {
            if (medicines.get(i) == medicine) {
                medicines.remove(i);
                break;
            }
        }
        return new JSONObject();
    }

    // Health check-in -------------------------------------------------------------------------

    /** The measurement of a student's question today, or null. */
    private static JSONObject measurement(Call call, int idReference, int idQuestion) throws JSONException {
        JSONArray measurements = call.list("healthMeasurements");
        String today = LocalDate.now().toString();
        for (int i = 0; i < measurements.length(); i++) {
            JSONObject measurement = measurements.getJSONObject(i);
            if (measurement.getInt("idReference") == idReference && measurement.getInt("idQuestion") == idQuestion
                    && measurement.getString("date").equals(today)) {
                return measurement;
            }
        }
        return null;
    }

    /**
     * One block per student: its questions with today's answers. Once every question is answered
     * the answers can no longer change, and hasSymptoms is "TRUE" when a yes/no answer is "Yes" or
     * the temperature is 37.5 or more, else "FALSE" ("NONE" while unanswered).
     */
    static Object getStudentCheckinProtocol(Call call) throws Exception {
        JSONArray students = students(call);
        JSONObject protocol = call.store.optJSONObject("healthProtocol") == null ? new JSONObject() : call.store.getJSONObject("healthProtocol");
        JSONArray questions = Backend.list(protocol, "questions");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < students.length(); i++) {
            JSONObject student = students.getJSONObject(i);
            int idReference = student.getInt("idReference");
            JSONArray studentQuestions = new JSONArray();
            boolean answered = true;
            boolean symptoms = false;
            for (int j = 0; j < questions.length(); j++) {
                JSONObject question = new JSONObject(questions.getJSONObject(j).toString());
                JSONObject measurement = measurement(call, idReference, question.getInt("idQuestion"));
                String value = measurement == null ? "" : measurement.getString("value");
                question.put("idMeasurement", measurement == null ? 0 : measurement.getInt("idMeasurement"));
                question.put("value", value);
                answered &= !value.isEmpty();
                symptoms |= question.getString("type").equals("YESNO") && value.equals("Yes");
                symptoms |= question.getString("type").equals("TEMPERATURE") && !value.isEmpty() && Double.parseDouble(value) >= 37.5;
                studentQuestions.put(question);
            }
            JSONObject block = new JSONObject()
                    .put("name", student.getString("name"))
                    .put("gender", student.getString("gender"))
                    .put("thumbnailURL", student.has("photo") ? call.fileURL(student.getString("photo")) : "")
                    .put("idReference", idReference)
                    .put("preventChanges", answered)
                    .put("hasSymptoms", !answered ? "NONE" : symptoms ? "TRUE" : "FALSE")
                    .put("date", LocalDate.now().toString())
                    .put("isHealthAbsence", student.optBoolean("isHealthAbsence"))
                    .put("questions", studentQuestions);
            if (!protocol.optString("externalLink").isEmpty()) {
                block.put("externalLink", protocol.getString("externalLink"));
            }
            answer.put(block);
        }
        return answer;
    }

    static Object saveMeasurements(Call call) throws Exception {
        JSONArray students = students(call);
        JSONArray data = call.parameters.optJSONArray("data") == null ? new JSONArray() : call.parameters.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            int idReference = item.getInt("idReference");
            if (Backend.find(students, "idReference", idReference) == null) {
                throw new BackendError("ER71", "No student");
            }
            if (item.optString("value").isEmpty()) {
                throw new BackendError("ER53", "Answer every question");
            }
            JSONObject measurement = measurement(call, idReference, item.getInt("idQuestion"));
            if (measurement == null) {
                measurement = new JSONObject().put("idMeasurement", call.nextId()).put("idReference", idReference)
                        .put("idQuestion", item.getInt("idQuestion")).put("date", LocalDate.now().toString());
                call.list("healthMeasurements").put(measurement);
            }
            measurement.put("value", item.getString("value"));
        }
        return new JSONObject().put("message", "");
    }

    // Helpers ---------------------------------------------------------------------------------

    private static boolean isEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** Keeps the uploaded "image" parameter as a file; its name, or null without an image. */
    private static String saveImage(Call call, String prefix) throws JSONException {
        if (call.parameters.optString("image").isEmpty()) {
            return null;
        }
        String name = prefix + "_" + call.nextId() + ".jpg";
        call.backend.files.put(name, Base64.getDecoder().decode(call.parameters.getString("image")));
        return name;
    }
}
