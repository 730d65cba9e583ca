/*
 * Wraps greenDAO access for the local server history and for stored QR code ids. Each call fetches
 * its DAO from the ServerDaoManage session.
 */
package com.cynonex.wave.ucm.common;

import com.cynonex.wave.ucm.db.QrIdEntityDao;
import com.cynonex.wave.ucm.db.ServerDao;
import com.cynonex.wave.ucm.db.ServerDaoManage;
import com.cynonex.wave.ucm.db.entity.QrIdEntity;
import com.cynonex.wave.ucm.db.entity.Server;

import java.util.List;

public class DBCommon {
    private static final String TAG = "DBCommon";

    private static final int MAX_SERVER_NUM = 10;


    // Local Server
    public static void insertLocalServer(String mServerAddress) {
        // Stores the address with the current time as its login time, then keeps only the 10 most
        // recent entries. The query sorts newest first, so with 12 rows the loop deletes the rows
        // at positions 11 and 10, the two oldest. A failed insert is only printed, and the trim
        // still runs.
        UCMLog.d(TAG, "insertLocalServer :" + mServerAddress);
        ServerDao serverDao = ServerDaoManage.getInstance().getDaoSession().getServerDao();

        Server server = new Server();
        server.setServerAddress(mServerAddress);
        server.setLoginTime(System.currentTimeMillis());
        try {
            serverDao.insertOrReplace(server);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<Server> mList = queryLocalServer();
        if (mList.size() > MAX_SERVER_NUM) {
            for (int i = mList.size() - 1; i >= MAX_SERVER_NUM; i--) {
                deleteLocalServer(mList.get(i).getServerAddress());
            }
        }
    }

    public static List<Server> queryLocalServer() {
        ServerDao serverDao = ServerDaoManage.getInstance().getDaoSession().getServerDao();

        return serverDao.queryBuilder().orderDesc(ServerDao.Properties.LoginTime).list();

    }

    public static void deleteLocalServer(String serverAddress) {
        ServerDao serverDao = ServerDaoManage.getInstance().getDaoSession().getServerDao();

        // Removes every row with this address straight in the database. Entities already loaded in
        // the session are not detached.
        serverDao.queryBuilder().where(ServerDao.Properties.ServerAddress.eq(serverAddress)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    // Qr code id
    public static void insertQrId(QrIdEntity qrIdEntity) {
        QrIdEntityDao qrIdEntityDao = ServerDaoManage.getInstance().getDaoSession().getQrIdEntityDao();
        // Inserts the entity, or replaces the row that has the same key.
        qrIdEntityDao.insertOrReplace(qrIdEntity);
    }

    public static List<QrIdEntity> queryLocalQrId(String qrId) {
        QrIdEntityDao qrIdEntityDao = ServerDaoManage.getInstance().getDaoSession().getQrIdEntityDao();

        return qrIdEntityDao.queryBuilder().where(QrIdEntityDao.Properties.QrId.eq(qrId)).list();
    }

    public static List<QrIdEntity> queryAllLocalQrId() {
        QrIdEntityDao qrIdEntityDao = ServerDaoManage.getInstance().getDaoSession().getQrIdEntityDao();

        return qrIdEntityDao.queryBuilder().list();
    }
}
