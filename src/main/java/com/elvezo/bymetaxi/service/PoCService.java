/*
 * Runs one background job per incoming Intent, chosen by the integer extra
 * "com.byme.taxi.workerType", and reports the outcome through the send methods inherited from
 * WorkerService. The constructor passes MAX_THREADS, which is 5, to the WorkerService constructor.
 * A worker that returns normally leads to sendSuccess with its Bundle. A thrown exception is
 * logged and turned into one failure kind. Connection failures come from IllegalStateException,
 * IOException, URISyntaxException and RestClientException. Data failures come from
 * ParserConfigurationException, JSONException and any other RuntimeException. Each custom
 * exception type has its own send method.
 */
package com.elvezo.bymetaxi.service;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.byme.restfull.service.WorkerService;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;
import com.elvezo.bymetaxi.restfull.exception.RequestParameterException;
import com.elvezo.bymetaxi.restfull.exception.ResponseNullException;
import com.elvezo.bymetaxi.restfull.exception.RestClientException;
import com.elvezo.bymetaxi.restfull.exception.ServiceRefuseException;
import com.elvezo.bymetaxi.restfull.exception.UserPermissionException;
import com.elvezo.bymetaxi.worker.AddUserWorker;
import com.elvezo.bymetaxi.worker.CallingWorker;
import com.elvezo.bymetaxi.worker.CancelPointmentWorker;
import com.elvezo.bymetaxi.worker.CancelWorker;
import com.elvezo.bymetaxi.worker.ConfirmAppointWorker;
import com.elvezo.bymetaxi.worker.ConfirmWorker;
import com.elvezo.bymetaxi.worker.CreatePointmentWorker;
import com.elvezo.bymetaxi.worker.DetailWorker;
import com.elvezo.bymetaxi.worker.FeedBackWorker;
import com.elvezo.bymetaxi.worker.GetInviteCodeWorker;
import com.elvezo.bymetaxi.worker.GetPasscodeWorker;
import com.elvezo.bymetaxi.worker.GetUserWorker;
import com.elvezo.bymetaxi.worker.MyPointmentsWorker;
import com.elvezo.bymetaxi.worker.NearbyWorker;
import com.elvezo.bymetaxi.worker.PhoneCallWorker;
import com.elvezo.bymetaxi.worker.PointsRecorderWorker;
import com.elvezo.bymetaxi.worker.RecommendPassengerWorker;
import com.elvezo.bymetaxi.worker.RecorderWorker;
import com.elvezo.bymetaxi.worker.RepeatWorker;
import com.elvezo.bymetaxi.worker.SuccessRegisterWorker;
import com.elvezo.bymetaxi.worker.UpdateUserWorker;
import com.elvezo.bymetaxi.worker.UpdateWorker;
import com.elvezo.bymetaxi.worker.VerifyPasscodeWorker;
import com.elvezo.bymetaxi.worker.VersionInfoWorker;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

/**
 * Each job runs a static start() on a worker class; almost all of them take no arguments, so any
 * input they need must come from somewhere other than this Intent.
 */
public class PoCService extends WorkerService {

  private static final int MAX_THREADS = 5;
  private static final String LOG_TAG = PoCService.class.getSimpleName();

  public PoCService() {
    super(MAX_THREADS);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // A missing extra gives 0, which matches no case, so the default path reports a request
    // parameter failure.
    int workType = intent.getIntExtra("com.byme.taxi.workerType", 0);
    try {
      // Stays null for types whose worker returns nothing (5, 8, 12, 15, 16, 22), so receivers of
      // sendSuccess must accept a null Bundle.
      Bundle result = null;
      switch (workType) {
      case PoCRequestManager.BYME_TAXI_WORE_TYPE_CALLING:
        result = CallingWorker.start();
        break;
      case PoCRequestManager.BYME_TAXI_WORE_TYPE_CANCEL:
        result = CancelWorker.start();
        break;
      case PoCRequestManager.BYME_TAXI_WORE_TYPE_NEARBY:
        result = NearbyWorker.start();
        break;
      case PoCRequestManager.BYME_TAXI_WORK_TYPE_ADDUSER:
        result = AddUserWorker.start();
        break;
      case PoCRequestManager.BYME_TAXI_WORK_TYPE_FEEDBACK:
        FeedBackWorker.start();
        break;
      case PoCRequestManager.BYME_TAXI_WORK_TYPE_RECORDER:
        result = RecorderWorker.start();
        break;
      case PoCRequestManager.BYME_TAXI_WORK_TYPE_DETAIL:
        result = DetailWorker.start();
        break;
      case PoCRequestManager.BYME_TAXI_WORK_TYPE_UPDATE:
        UpdateWorker.start();
        break;
      case PoCRequestManager.BYME_TAXI_WORK_TYPE_CONFIRM:
        result = ConfirmWorker.start();
        break;
      case PoCRequestManager.BYME_TAXI_WORK_TYPE_GETUSER:
        result = GetUserWorker.start();
        break;
      case PoCRequestManager.BYME_TAXI_WORK_TYPE_GETVERSION:
        // Only this case and SUCCESS_REGISTER hand the worker a Context, and it is the application
        // context rather than the service itself.
        result = VersionInfoWorker.start(getApplicationContext());
        break;
      case PoCRequestManager.BYME_TAXI_WORK_TYPE_PHONECALL:
        PhoneCallWorker.start();
        break;
      case PoCRequestManager.BYME_TAXI_WORK_TYPE_GETPASSCODE:
        result = GetPasscodeWorker.start();
        break;
      case PoCRequestManager.BYME_TAXI_WORK_TYPE_VERIFYPASSCODE:
        result = VerifyPasscodeWorker.start();
        break;
      case PoCRequestManager.BYME_TAXI_WORE_TYPE_REPEAT:
        RepeatWorker.start();
        break;
      case PoCRequestManager.BYME_TAXI_WORK_TYPE_GETINVITECODE:
        GetInviteCodeWorker.start();
        break;

      case PoCRequestManager.BYME_TAXI_WORK_TYPE_CREATEAPPOINT:
        result = CreatePointmentWorker.start();
        break;

      case PoCRequestManager.BYME_TAXI_WORK_TYPE_DRIVERINFO_APPOINT:
        // This is the only case that reads request data from the Intent; if the extra is absent,
        // getStringExtra yields null and the null is passed to the worker unchanged.
        String appointmentId = intent.getStringExtra("appointment_id");
        result = ConfirmAppointWorker.start(appointmentId);
        break;

      case PoCRequestManager.BYME_TAXI_WORK_TYPE_MY_APPOINT_LIST:
        result = MyPointmentsWorker.start();
        break;

      case PoCRequestManager.BYME_TAXI_WORK_TYPE_CANCEL_APPOINT:
        result = CancelPointmentWorker.start();
        break;

      case PoCRequestManager.BYME_TAXI_WORK_TYPE_SUCCESS_REGISTER:
        SuccessRegisterWorker.start(getApplicationContext());
        break;

      case PoCRequestManager.BYME_TAXI_WORK_TYPE_RECOMMEND_PASSENGER:
        result = RecommendPassengerWorker.start();
        break;

      case PoCRequestManager.BYME_TAXI_WORK_TYPE_POINTS_RECORDER:
        result = PointsRecorderWorker.start();
        break;

      case PoCRequestManager.BYME_TAXI_WORK_TYPE_UPDATEUSER:
        result = UpdateUserWorker.start();
        break;

      // No worker runs for 21 or an unknown type, so it is reported as a failure, not a success.
      default:
        // The exception is caught by the RequestParameterException handler below, so an unknown
        // type ends in sendRequestParamFailure.
        throw new RequestParameterException("No worker for type " + workType);
      }

      // This line runs only when the switch finished without throwing, so a failing worker never
      // reaches sendSuccess.
      sendSuccess(intent, result);
    } catch (IllegalStateException e) {
      Log.e(LOG_TAG, "IllegalStateException", e);
      // Every failure path passes a null Bundle, so receivers get only the failure kind and no
      // detail.
      sendConnexionFailure(intent, null);
    } catch (IOException e) {
      Log.e(LOG_TAG, "IOException", e);
      sendConnexionFailure(intent, null);
    } catch (URISyntaxException e) {
      Log.e(LOG_TAG, "URISyntaxException", e);
      sendConnexionFailure(intent, null);
    } catch (RestClientException e) {
      Log.e(LOG_TAG, "RestClientException", e);
      sendConnexionFailure(intent, null);
    } catch (ParserConfigurationException e) {
      Log.e(LOG_TAG, "ParserConfigurationException", e);
      sendDataFailure(intent, null);
    } catch (JSONException e) {
      Log.e(LOG_TAG, "JSONException", e);
      sendDataFailure(intent, null);
    } catch (UserPermissionException e) {
      Log.e(LOG_TAG, "UerPermissionException", e);
      sendUserPermissionFailure(intent, null);
    } catch (ServiceRefuseException e) {
      Log.e(LOG_TAG, "ServiceRefuseException", e);
      sendServiceRefuseFailure(intent, null);
    } catch (ResponseNullException e) {
      Log.e(LOG_TAG, "ServiceRefuseException", e);
      sendResponseNullResult(intent, null);
    } catch (RequestParameterException e) {
      Log.e(LOG_TAG, "ServiceRefuseException", e);
      sendRequestParamFailure(intent, null);
    } catch (RuntimeException e) {
      // Catches any runtime error from a worker that the handlers above did not match, so the
      // request still gets a reply instead of the exception escaping onHandleIntent.
      Log.e(LOG_TAG, "RuntimeException", e);
      sendDataFailure(intent, null);
    }
  }
}
