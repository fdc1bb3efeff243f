package g.t.a.m.campaign.repository;

import com.ixlera.sdk.injector.net.model.inject.walkthrough.WalkthroughResponse;

import app.account.SessionFacade;
import app.sdk.config.DefaultApiConfig;
import api.service.ScopedServiceCall;
import app.sdk.state.StateStore;
import app.sdk.device.DeviceInfo;
import g.t.a.m.campaign.api.CampaignApi;
import app.message.model.banner.BannerPayload;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * Shared repository whose service and scope come from ScopedServiceCall, configured with the
 * default API config.
 */
public class CampaignRepositoryImpl extends ScopedServiceCall<CampaignApi> implements CampaignRepository {

    private static CampaignRepository instance;

    public CampaignRepositoryImpl() {
        super(DefaultApiConfig.getInstance(), CampaignApi.class);
    }

    /**
     * Lazily creates one shared instance on the first call and reuses it afterwards.
     */
    public static CampaignRepository getInstance() {
        if (instance == null) {
            instance = new CampaignRepositoryImpl();
        }
        return instance;
    }

    @Override
    public Single<WalkthroughResponse> fetchWalkthrough() {
        // The state value is unused. Waiting for it delays the request, and the session id and app
        // version are read only then. If checkSession fails, no request is made and that error is
        // delivered.
        return scope.checkSession().flatMap(new Function<StateStore, SingleSource<? extends WalkthroughResponse>>() {
            @Override
            public SingleSource<? extends WalkthroughResponse> apply(StateStore stateStore) {
                return service.getWalkthrough(SessionFacade.getSessionId(), DeviceInfo.getAppVersion());
            }
        });
    }

    @Override
    public Single<List<BannerPayload>> fetchBanners() {
        // Same ordering as fetchWalkthrough: the banner request waits for scope.checkSession(), and its
        // error skips the call.
        return scope.checkSession().flatMap(new Function<StateStore, SingleSource<? extends List<BannerPayload>>>() {
            @Override
            public SingleSource<? extends List<BannerPayload>> apply(StateStore stateStore) {
                return service.getBanners(SessionFacade.getSessionId());
            }
        });
    }
}
