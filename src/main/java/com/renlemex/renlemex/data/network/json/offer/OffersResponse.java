/*
 * Returns the money offers on hand as the array data.offers inside the common success/error
 * envelope.
 */
package com.renlemex.renlemex.data.network.json.offer;

import com.renlemex.renlemex.data.entity.offer.MoneyOffer;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class OffersResponse extends BaseResponse {

    private OfferData data;

    public OfferData getData() {
        return data;
    }

    public class OfferData {

        private MoneyOffer[] offers;

        public MoneyOffer[] getOffers() {
            return offers;
        }
    }
}
