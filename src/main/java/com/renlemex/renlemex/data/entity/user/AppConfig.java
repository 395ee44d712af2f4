package com.renlemex.renlemex.data.entity.user;

import io.realm.RealmObject;
import io.realm.com_renlemex_uniwellbeing_data_entity_user_AppConfigRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm-persisted app settings. The public getters go through the realmGet$ accessors, not the
 * fields, because Realm's proxy overrides those accessors to read managed objects. Reading the
 * fields directly would return Java defaults on a managed instance.
 */
public class AppConfig extends RealmObject implements com_renlemex_uniwellbeing_data_entity_user_AppConfigRealmProxyInterface {

    /**
     * The three flags below are stored as ints; the boolean getters treat only 1 as true.
     */
    private int id;

    private int showTutorial;

    private int showWellbeingOnboarding;

    private int requireConsent;

    private String supportEmail;

    private String promotionDate;

    public AppConfig() {
        // Realm proxies need their object context set up on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Gets id.
     *
     * @return Value of id.
     */
    public int getId() {
        return realmGet$id();
    }

    /**
     * Gets promotionDate.
     *
     * @return Value of promotionDate.
     */
    public String getPromotionDate() {
        return realmGet$promotionDate();
    }

    /**
     * Gets supportEmail.
     *
     * @return Value of supportEmail.
     */
    public String getSupportEmail() {
        return realmGet$supportEmail();
    }

    /**
     * Checks if is show tutorial.
     *
     * @return true, if is show tutorial
     */
    public boolean isShowTutorial() {
        // Only exactly 1 counts as true; 0, 2 or -1 all read as false.
        return realmGet$showTutorial() == 1 ? true : false;
    }

    /**
     * Checks if is show wellbeing onboarding.
     *
     * @return true, if is show wellbeing onboarding
     */
    public boolean isShowWellbeingOnboarding() {
        return realmGet$showWellbeingOnboarding() == 1 ? true : false;
    }


    /**
     * Checks if consent is required.
     *
     * @return true, if consent is required
     */
    public boolean isRequireConsent() {
        return realmGet$requireConsent() == 1 ? true : false;
    }

    /**
     * These bodies run only for unmanaged instances. On a managed object the proxy subclass
     * replaces them with database reads.
     */
    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$promotionDate() {
        return promotionDate;
    }

    @Override
    public int realmGet$requireConsent() {
        return requireConsent;
    }

    @Override
    public int realmGet$showTutorial() {
        return showTutorial;
    }

    @Override
    public int realmGet$showWellbeingOnboarding() {
        return showWellbeingOnboarding;
    }

    @Override
    public String realmGet$supportEmail() {
        return supportEmail;
    }

    /**
     * Setters behave the same way: a managed object's proxy writes to the database, and these
     * bodies only touch the local field.
     */
    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$promotionDate(String promotionDate) {
        this.promotionDate = promotionDate;
    }

    @Override
    public void realmSet$requireConsent(int requireConsent) {
        this.requireConsent = requireConsent;
    }

    @Override
    public void realmSet$showTutorial(int showTutorial) {
        this.showTutorial = showTutorial;
    }

    @Override
    public void realmSet$showWellbeingOnboarding(int showWellbeingOnboarding) {
        this.showWellbeingOnboarding = showWellbeingOnboarding;
    }

    @Override
    public void realmSet$supportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

}
