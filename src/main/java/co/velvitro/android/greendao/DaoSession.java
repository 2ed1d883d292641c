/*
 * Gives one greenDAO session its five DAOs. The constructor clones each DAO's config from the
 * master's map, so the identity scope set up here belongs to this session alone. It then builds
 * each DAO on its clone and registers it under its entity class. AssetsPopulator and Cloth reach
 * the tables through these getters and through the session's database.
 */
package co.velvitro.android.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig teeStreamKeywordDaoConfig;
    private final DaoConfig clothingColorDaoConfig;
    private final DaoConfig clothingDaoConfig;
    private final DaoConfig styleDaoConfig;
    private final DaoConfig clothDaoConfig;

    private final TeeStreamKeywordDao teeStreamKeywordDao;
    private final ClothingColorDao clothingColorDao;
    private final ClothingDao clothingDao;
    private final StyleDao styleDao;
    private final ClothDao clothDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master's map untouched, and initIdentityScope on the copy gives this
        // session its own cache of the requested type.
        teeStreamKeywordDaoConfig = daoConfigMap.get(TeeStreamKeywordDao.class).clone();
        teeStreamKeywordDaoConfig.initIdentityScope(type);

        clothingColorDaoConfig = daoConfigMap.get(ClothingColorDao.class).clone();
        clothingColorDaoConfig.initIdentityScope(type);

        clothingDaoConfig = daoConfigMap.get(ClothingDao.class).clone();
        clothingDaoConfig.initIdentityScope(type);

        styleDaoConfig = daoConfigMap.get(StyleDao.class).clone();
        styleDaoConfig.initIdentityScope(type);

        clothDaoConfig = daoConfigMap.get(ClothDao.class).clone();
        clothDaoConfig.initIdentityScope(type);

        // DAOs are built only after all configs are ready, and each receives this session.
        teeStreamKeywordDao = new TeeStreamKeywordDao(teeStreamKeywordDaoConfig, this);
        clothingColorDao = new ClothingColorDao(clothingColorDaoConfig, this);
        clothingDao = new ClothingDao(clothingDaoConfig, this);
        styleDao = new StyleDao(styleDaoConfig, this);
        clothDao = new ClothDao(clothDaoConfig, this);

        // These mappings let session-level calls such as insert or delete route an entity to its
        // table by class.
        registerDao(TeeStreamKeyword.class, teeStreamKeywordDao);
        registerDao(ClothingColor.class, clothingColorDao);
        registerDao(Clothing.class, clothingDao);
        registerDao(Style.class, styleDao);
        registerDao(Cloth.class, clothDao);
    }

    public TeeStreamKeywordDao getTeeStreamKeywordDao() {
        return teeStreamKeywordDao;
    }

    public ClothingColorDao getClothingColorDao() {
        return clothingColorDao;
    }

    public ClothingDao getClothingDao() {
        return clothingDao;
    }

    public StyleDao getStyleDao() {
        return styleDao;
    }

    public ClothDao getClothDao() {
        return clothDao;
    }

}
