package com.belratix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's server, the other end of com.belratix.dolphin.StormApi, which can't be
 * had. Plain JDK: an HTTP server on 127.0.0.1 that answers each call (POST /api/callName, form
 * parameters; JSON answers that carry "serverErrorCode", "" here) from the small game world of
 * its data file (world.json beside it in stubs/server, described there), and serves the files of
 * a content/ folder beside the data file under /content/... (only the Fire Dragon's walk and the
 * wisps' particles: every picture and sound answers 404). "${host}" in the data becomes the host
 * the client asked.
 *
 * It keeps one player in memory, so its answers stay coherent with what the client does: before
 * each call it applies the change events the call carries ("Type,version,time,fields...", joined
 * by ';', as com.belratix.dolphin.model.ChangeEvent writes them) to the player's coins (cash),
 * gems (favorAmount), food, experience, board cells, citizens and storage, as far as the client's
 * own rules give the amounts; purchases are charged here and refused when they can't be paid.
 * Times in the data file are seconds from the server's start (0 stays 0). Nothing is saved.
 *
 * Start: java com.belratix.server.GameServer [port [dataFile]] (port 0, the default, takes a free
 * one; the data file defaults to stubs/server/world.json); it prints "GameServer on host:port".
 * Tests call start(port, dataFile), port() and stop().
 */
public class GameServer implements HttpHandler {
    /**
     * The events that name a cell (ChangeEvent.CellEvent): x, z and its itemId come first.
     */
    private static final List<String> CELL_EVENTS = Arrays.asList("AddCell", "StoreCell", "UnstoreCell", "SellCell", "HarvestCell",
            "PrepareCell", "FertilizeCell", "FertilizeBuilding", "HarvestContractCell", "ClearContractCell", "CancelContractCell",
            "PrepareContractCell", "BuildConstructable", "TradeCitizenEgg", "FoliageStartRemoval", "FoliageFertilizeRemoval",
            "FoliageCompleteRemoval", "UpdateCell", "MoveCell", "UpgradeAndMoveCell", "StartContractCell", "FertilizeContract",
            "FertilizeMetamorphosis", "HarvestHabitatCell", "WaterCell", "BuyCitizenToRoost", "MoveCitizen", "MoveCitizenFromCellToCell");

    private final HttpServer http;
    private final File contentDir;
    private final Map<String, Object> world;
    private final Map<String, Object> login;
    private final Map<String, Object> user;
    private final Map<String, Object> items;
    private final Map<String, Object> constants;
    private final Map<String, Object> board;
    private final List<Object> cells;
    private final List<Object> citizens;
    private final Map<String, Object> storedItems;
    private final List<long[]> removedFoliages = new ArrayList<long[]>();

    private GameServer(int port, File dataFile) throws IOException {
        world = map(Json.parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)));
        contentDir = new File(dataFile.getAbsoluteFile().getParentFile(), "content");
        login = map(world.get("login"));
        user = map(login.get("userInfo"));
        items = map(login.get("items"));
        constants = map(login.get("appConstants"));
        board = map(login.get("board"));
        cells = list(board.get("serializedCells"));
        citizens = list(board.get("serializedCitizens"));
        storedItems = map(login.get("storedItems"));
        for (String foliage : String.valueOf(board.get("serializedRemovedFoliages")).split(";")) {
            String[] f = foliage.split(",");
            if (f.length >= 5) removedFoliages.add(new long[] {num(f[0]), num(f[1]), num(f[2]), num(f[3]), num(f[4])});
        }
        long start = now();
        shiftTimes(cells, start);
        for (Object neighbor : map(world.get("neighbors")).values()) {
            shiftTimes(list(map(map(neighbor).get("foreignBoard")).get("serializedCells")), start);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    public static GameServer start(int port, File dataFile) throws IOException {
        return new GameServer(port, dataFile);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/server/world.json");
        GameServer server = start(port, dataFile);
        System.out.println("GameServer on 127.0.0.1:" + server.port());
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/api/")) {
            Map<String, String> params = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String text = null;
            synchronized (this) {
                applyChangeEvents(params.get("changeEvents"));
                Map<String, Object> answer = api(path.substring(5), params);
                if (answer != null) {
                    answer.put("serverErrorCode", "");
                    text = Json.write(answer);
                }
            }
            if (text != null) {
                body = text.replace("${host}", exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
            }
        } else if (path.startsWith("/content/") && !path.contains("..")) {
            File file = new File(contentDir, path.substring(9));
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                type = "application/octet-stream";
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    // =========== calls ===========

    /**
     * The answer to a call, or null for a call this server does not know (404).
     */
    private Map<String, Object> api(String call, Map<String, String> params) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        boolean success = true;
        switch (call) {
            case "login":
                answer.putAll(login);
                answer.put("board", boardAnswer(board));
                user.put("serverTime", now());
                // A client whose offline cache holds this version takes the system data from it.
                if (String.valueOf(login.get("systemDataVersion")).equals(params.get("systemDataVersion"))) {
                    answer.remove("items");
                    answer.remove("categorySlots");
                    answer.remove("quests");
                }
                break;
            case "applyChanges":
                answer.put("cash", user.get("cash"));
                answer.put("favorAmount", user.get("favorAmount"));
                answer.put("groupSize", user.get("groupSize"));
                answer.put("experience", user.get("experience"));
                // Nobody waters this player's board while it plays.
                answer.put("waterMask", "");
                break;
            case "getBoardForProfileId": {
                Map<String, Object> neighbor = map(map(world.get("neighbors")).get(params.get("profileId")));
                success = !neighbor.isEmpty();
                if (success) {
                    answer.put("foreignBoard", boardAnswer(map(neighbor.get("foreignBoard"))));
                    answer.put("foreignProfileInfo", neighbor.get("foreignProfileInfo"));
                    // The bonus is paid on the first visit only.
                    Map<String, Object> bonus = map(neighbor.remove("neighborVisitBonus"));
                    if (!bonus.isEmpty()) {
                        add(user, "cash", n(bonus, "rewardCash"));
                        add(user, "experience", n(bonus, "rewardExperience"));
                        answer.put("neighborVisitBonus", bonus);
                    }
                }
                break;
            }
            case "setUserAvatar":
                user.put("avatar", params.get("avatar"));
                break;
            case "setUserName":
                user.put("name", params.get("name"));
                break;
            case "setAccountName":
                user.put("accountName", params.get("accountName"));
                answer.put("userInfo", user);
                break;
            case "getOffers":
                answer.put("offersHtml", world.get("offersHtml"));
                break;
            case "getHelp":
                answer.put("html", world.get("helpHtml"));
                break;
            case "getComments":
                answer.put("comments", list(map(world.get("comments")).get(params.get("profileId"))));
                break;
            case "postComment": {
                Map<String, Object> comments = map(world.get("comments"));
                List<Object> wall = list(comments.get(params.get("profileId")));
                comments.put(params.get("profileId"), wall);
                Map<String, Object> comment = new LinkedHashMap<String, Object>();
                comment.put("storyId", "c" + now() + "-" + wall.size());
                comment.put("fromId", String.valueOf(user.get("id")));
                comment.put("fromName", user.get("name"));
                comment.put("richText", params.get("text"));
                comment.put("createdTime", now());
                wall.add(0, comment);
                break;
            }
            case "deleteComment":
                success = false;
                for (Object wall : map(world.get("comments")).values()) {
                    success |= removeWhere(list(wall), "storyId", params.get("commentId")) != null;
                }
                break;
            case "getNewsFeed":
                answer.put("news", world.get("news"));
                break;
            case "ignoreGift":
                success = removeWhere(list(map(world.get("news")).get("receivedGifts")), "giftId", params.get("giftId")) != null;
                answer.put("news", world.get("news"));
                break;
            case "sendPart":
            case "ignorePartRequest":
                success = removeWhere(list(map(world.get("news")).get("partRequests")), "storyId", params.get("storyId")) != null;
                answer.put("news", world.get("news"));
                break;
            case "sendGift":
                // One gift a neighbor until the server's day turns (not within a run of this server).
                for (String profileId : params.get("profileIds").split(",")) {
                    for (Object member : list(login.get("groupMembers"))) {
                        if (profileId.equals(map(member).get("profileId"))) map(member).put("canSendGift", false);
                    }
                }
                answer.put("groupMembers", login.get("groupMembers"));
                break;
            case "requestPart":
            case "setDeviceToken":
                break;
            case "inviteNeighbor":
                // The invitation waits for the other player's answer.
                for (Object suggestion : list(world.get("suggestedGroupInvites"))) {
                    if (params.get("accountName").equals(map(suggestion).get("accountName"))) map(suggestion).put("isPending", true);
                }
                answer.put("suggestedGroupInvites", world.get("suggestedGroupInvites"));
                break;
            case "getNeighbors":
                answer.put("groupMembers", login.get("groupMembers"));
                answer.put("groupInvites", login.get("groupInvites"));
                break;
            case "getSuggestedNeighbors":
                answer.put("suggestedGroupInvites", world.get("suggestedGroupInvites"));
                break;
            case "getKarmaList":
                answer.put("karmaList", world.get("karmaList"));
                break;
            case "acceptNeighborInvite": {
                Map<String, Object> invite = removeWhere(list(login.get("groupInvites")), "profileId", params.get("profileId"));
                success = invite != null;
                if (success) {
                    list(login.get("groupMembers")).add(invite);
                    add(user, "groupSize", 1);
                }
                answer.put("groupMembers", login.get("groupMembers"));
                answer.put("groupInvites", login.get("groupInvites"));
                break;
            }
            case "rejectNeighborInvite":
                success = removeWhere(list(login.get("groupInvites")), "profileId", params.get("profileId")) != null;
                answer.put("groupInvites", login.get("groupInvites"));
                break;
            case "removeNeighbor":
                success = removeWhere(list(login.get("groupMembers")), "profileId", params.get("profileId")) != null;
                if (success) add(user, "groupSize", -1);
                answer.put("groupMembers", login.get("groupMembers"));
                break;
            case "buyItem":
                success = buyItem(item(params.get("itemId")), Long.parseLong(params.get("quantity")), answer);
                break;
            case "buyCash": {
                long gems = Long.parseLong(params.get("favorAmount"));
                success = gems > 0 && gems <= n(user, "favorAmount");
                if (success) {
                    add(user, "favorAmount", -gems);
                    add(user, "cash", gems * levelSchedule(map(login.get("cashRedemptionSchedule"))));
                } else {
                    answer.put("dialog", named("dialogInsufficientFP"));
                }
                break;
            }
            case "buyCrate":
                success = buyCrate(params.get("itemId"), answer);
                break;
            case "breedCitizen":
                success = breedCitizen(params, answer);
                break;
            case "getAds":
                answer.put("ads", world.get("ads"));
                break;
            case "verifyPurchase": {
                // The billing stand-in sells only when a test has it do so; its receipt names the
                // product (androidMarketProductInfos), whose gems the player gets.
                Map<String, Object> receipt = map(Json.parse(params.get("signedData")));
                Map<String, Object> product = null;
                for (Object info : list(login.get("androidMarketProductInfos"))) {
                    if (String.valueOf(map(info).get("id")).equals(receipt.get("productId"))) product = map(info);
                }
                success = product != null && n(receipt, "quantity") > 0;
                if (success) {
                    add(user, "favorAmount", n(product, "points") * n(receipt, "quantity"));
                    answer.put("userInfo", user);
                }
                break;
            }
            default:
                return null;
        }
        answer.put("success", success);
        if (call.startsWith("buy")) {
            answer.put("cash", user.get("cash"));
            answer.put("favorAmount", user.get("favorAmount"));
            answer.put("food", user.get("food"));
        }
        return answer;
    }

    /**
     * Items bought outright: the coin and food packages of the store (category cashStoreCategory;
     * coins in subcategory cashStoreSubcategory, food in the others) give favorCost times the
     * level's redemption rate, as the store rows show; other items go into storage.
     */
    private boolean buyItem(Map<String, Object> item, long quantity, Map<String, Object> answer) {
        long cash = n(item, "cost") * quantity;
        long favor = n(item, "favorCost") * quantity;
        if (item.isEmpty() || quantity <= 0 || !canPay(cash, favor, answer)) return false;
        pay(cash, favor);
        if (n(item, "category") != n(constants, "cashStoreCategory")) {
            store(n(item, "id"), quantity);
            answer.put("storedItems", storedItems);
        } else if (n(item, "subcategory") == n(constants, "cashStoreSubcategory")) {
            add(user, "cash", favor * levelSchedule(map(login.get("cashRedemptionSchedule"))));
        } else {
            add(user, "food", favor * levelSchedule(map(login.get("foodRedemptionSchedule"))));
        }
        return true;
    }

    /**
     * A crate gives one of the items world.crates lists for it, in turn, into storage.
     */
    private boolean buyCrate(String crateId, Map<String, Object> answer) {
        Map<String, Object> crate = item(crateId);
        List<Object> contents = list(map(world.get("crates")).get(crateId));
        if (crate.isEmpty() || contents.isEmpty()) return false;
        if (!canPay(n(crate, "cost"), n(crate, "favorCost"), answer)) return false;
        pay(n(crate, "cost"), n(crate, "favorCost"));
        Map<String, Object> prize = map(contents.remove(0));
        contents.add(prize);
        store(n(prize, "itemId"), 1);
        Map<String, Object> dialog = new LinkedHashMap<String, Object>();
        dialog.put("type", "crateResult");
        dialog.put("crateId", n(crate, "id"));
        dialog.put("itemId", n(prize, "itemId"));
        dialog.put("rarity", n(prize, "rarity"));
        dialog.put("titleText", crate.get("name"));
        dialog.put("descriptionText", prize.get("text"));
        dialog.put("crateImageUrl", crate.get("imagePath"));
        answer.put("dialog", dialog);
        answer.put("storedItems", storedItems);
        return true;
    }

    /**
     * Two citizens in the breeding cave at x,z make an egg of the kind crossBreedingInfos gives
     * for their items (first parent, then second), else of the first parent's kind. The client
     * has taken breedingCost already.
     */
    private boolean breedCitizen(Map<String, String> params, Map<String, Object> answer) {
        answer.put("x", Long.parseLong(params.get("x")));
        answer.put("z", Long.parseLong(params.get("z")));
        answer.put("itemId", Long.parseLong(params.get("itemId")));
        Map<String, Object> cave = cellAt(n(answer, "x"), n(answer, "z"), n(answer, "itemId"));
        Map<String, Object> parent1 = citizen(Long.parseLong(params.get("parent1Id")));
        Map<String, Object> parent2 = citizen(Long.parseLong(params.get("parent2Id")));
        long cost = n(constants, "breedingCost");
        if (cave == null || parent1 == null || parent2 == null || n(user, "cash") < cost) return false;
        add(user, "cash", -cost);
        Map<String, Object> infos = map(login.get("crossBreedingInfos"));
        List<Object> children = list(map(infos.get(String.valueOf(n(parent1, "itemId")))).get(String.valueOf(n(parent2, "itemId"))));
        long childItemId = children.isEmpty() ? n(parent1, "itemId") : ((Number)children.get(0)).longValue();
        List<Object> inCave = new ArrayList<Object>();
        inCave.add(n(parent1, "citizenId"));
        inCave.add(n(parent2, "citizenId"));
        cave.put("citizens", inCave);
        cave.put("secondaryItemId", childItemId);
        cave.put("startTime", now());
        cave.put("flags", 0L);
        answer.put("childItemId", childItemId);
        answer.put("now", now());
        return true;
    }

    // =========== change events ===========

    private void applyChangeEvents(String changeEvents) {
        if (changeEvents == null || changeEvents.isEmpty()) return;
        for (String csv : changeEvents.split(";")) {
            String[] f = csv.split(",", -1);
            try {
                applyChangeEvent(f);
                // The collection item the action found (CollectionManager), stored as the client stores it.
                if (num(f[f.length - 1]) > 0) store(num(f[f.length - 1]), 1);
            } catch (RuntimeException e) {
                System.err.println("GameServer: change event not applied: " + csv + " (" + e + ")");
            }
            user.put("changeEventVersion", Math.max(n(user, "changeEventVersion"), Long.parseLong(f[1])));
        }
    }

    /**
     * f: type, version, time, then the event's fields, then the collection item id.
     */
    private void applyChangeEvent(String[] f) {
        long time = num(f[2]);
        boolean cellEvent = CELL_EVENTS.contains(f[0]);
        Map<String, Object> cell = cellEvent ? cellAt(num(f[3]), num(f[4]), num(f[5])) : null;
        Map<String, Object> item = cellEvent ? item(f[5]) : null;
        switch (f[0]) {
            case "AddCell":
                pay(buyCost(item, "cost"), buyCost(item, "favorCost"));
                if (list(item.get("preparationStages")).isEmpty() && map(item.get("parts")).isEmpty()) {
                    add(user, "experience", n(item, "experience"));
                }
                cells.add(newCell(num(f[3]), num(f[4]), item, time));
                break;
            case "UnstoreCell":
                store(n(item, "unrotatedItemId") > 0 ? n(item, "unrotatedItemId") : n(item, "id"), -1);
                Map<String, Object> unstored = newCell(num(f[3]), num(f[4]), item, time);
                unstored.put("flags", 0L);
                unstored.put("startTime", n(item, "maturity") > 0 ? time : 0L);
                cells.add(unstored);
                break;
            case "UpdateCell": {
                Map<String, Object> newItem = item(f[6]);
                pay(n(newItem, "cost"), n(newItem, "favorCost"));
                add(user, "experience", n(newItem, "experience"));
                cell.put("itemId", n(newItem, "id"));
                cell.put("startTime", n(newItem, "buildMaturity") > 0 ? time + n(newItem, "buildMaturity") : n(newItem, "maturity") == 0 ? 0 : time);
                cell.put("flags", 0L);
                break;
            }
            case "MoveCell":
                cell.put("x", num(f[6]));
                cell.put("z", num(f[7]));
                if (num(f[8]) != 0) cell.put("itemId", num(f[8]));
                break;
            case "UpgradeAndMoveCell": {
                Map<String, Object> upgraded = item(f[8]);
                pay(n(upgraded, "cost"), n(upgraded, "favorCost"));
                add(user, "experience", n(upgraded, "experience"));
                cell.put("x", num(f[6]));
                cell.put("z", num(f[7]));
                cell.put("itemId", n(upgraded, "id"));
                cell.put("startTime", time + Math.max(n(upgraded, "buildMaturity"), 0));
                cell.put("flags", 0L);
                break;
            }
            case "SellCell":
                add(user, "cash", n(item, "sellingPrice"));
                if (cell != null) add(user, "cash", collectIncome(cell, time * 1000));
                cells.remove(cell);
                break;
            case "StoreCell":
                cells.remove(cell);
                store(n(item, "unrotatedItemId") > 0 ? n(item, "unrotatedItemId") : n(item, "id"), 1);
                break;
            // Parts of a constructable (ConstructableActivity): bought into storage for gems, and
            // used up when it is built.
            case "BuyPart":
                pay(0, n(item(f[3]), "favorCost") * num(f[4]));
                store(num(f[3]), num(f[4]));
                break;
            case "BuyAllConstructableParts":
                for (Map.Entry<String, Object> part : map(item(f[3]).get("parts")).entrySet()) {
                    long missing = n(map(part.getValue()), "quantity") - n(map(storedItems.get(part.getKey())), "count");
                    if (missing > 0) {
                        pay(0, n(item(part.getKey()), "favorCost") * missing);
                        store(num(part.getKey()), missing);
                    }
                }
                break;
            case "BuildConstructable":
                for (Map.Entry<String, Object> part : map(item.get("parts")).entrySet()) {
                    store(num(part.getKey()), -n(map(part.getValue()), "quantity"));
                }
                cell.put("flags", n(cell, "flags") & ~0x100);
                cell.put("startTime", time + Math.max(n(item, "buildMaturity"), 0));
                break;
            case "StartContractCell": {
                Map<String, Object> contract = item(f[6]);
                pay(n(contract, "cost"), n(contract, "favorCost"));
                add(user, "experience", n(contract, "experience"));
                cell.put("secondaryItemId", n(contract, "id"));
                cell.put("startTime", time);
                break;
            }
            case "HarvestContractCell": {
                Map<String, Object> contract = item(String.valueOf(n(cell, "secondaryItemId")));
                add(user, "cash", n(contract, "income"));
                add(user, "experience", n(contract, "harvestExperience"));
                add(user, "food", n(contract, "food"));
                clear(cell);
                break;
            }
            case "ClearContractCell":
                clear(cell);
                break;
            case "CancelContractCell":
                add(user, "cash", n(item(String.valueOf(n(cell, "secondaryItemId"))), "cost") * n(constants, "cancelFactoryContractRefundPercentage") / 100);
                clear(cell);
                break;
            case "FertilizeCell": {
                Map<String, Object> grown = n(cell, "secondaryItemId") != 0 ? item(String.valueOf(n(cell, "secondaryItemId"))) : item;
                pay(0, n(grown, "completeFp"));
                cell.put("flags", n(cell, "flags") | 2);
                break;
            }
            case "FertilizeBuilding":
                // The share of the build time left, as Cell.fertilizeBuildingCost reckons it.
                pay(0, Math.min(n(item, "buildFertilizeCost"),
                        (long)Math.ceil((float)n(item, "buildFertilizeCost") * (n(cell, "startTime") - time) / n(item, "buildMaturity"))));
                cell.put("startTime", time);
                break;
            case "FertilizeContract":
            case "FertilizeMetamorphosis":
                pay(0, num(f[6]));
                cell.put("flags", n(cell, "flags") | 2);
                break;
            case "BuyCitizenToRoost": {
                Map<String, Object> egg = item(f[6]);
                pay(n(egg, "cost"), n(egg, "favorCost"));
                cell.put("secondaryItemId", n(egg, "id"));
                cell.put("startTime", time);
                cell.put("flags", 0L);
                break;
            }
            case "TradeCitizenEgg": {
                Map<String, Object> egg = item(String.valueOf(n(cell, "secondaryItemId")));
                add(user, "cash", n(egg, "sellingPrice"));
                add(user, "experience", n(egg, "experience"));
                clear(cell);
                break;
            }
            case "MoveCitizenFromCellToCell":
                moveCitizen(cell, cellAt(num(f[8]), num(f[9]), num(f[10])), num(f[6]), num(f[7]), URLDecoder.decode(f[11], StandardCharsets.UTF_8), time);
                break;
            case "MoveCitizen": {
                Long citizenId = num(f[6]);
                Map<String, Object> from = habitatOf(citizenId);
                if (from != null) recordIncome(from, time);
                recordIncome(cell, time);
                for (Object other : cells) {
                    list(map(other).get("citizens")).remove(citizenId);
                }
                citizens(cell).add(citizenId);
                break;
            }
            case "HarvestHabitatCell":
                add(user, "cash", collectIncome(cell, num(f[6])));
                cell.put("flags", n(cell, "flags") & ~1);
                break;
            case "FeedCitizen": {
                Map<String, Object> citizen = citizen(num(f[3]));
                Map<String, Object> habitat = habitatOf(num(f[3]));
                if (habitat != null) recordIncome(habitat, time);
                add(user, "food", -foodNeeded(citizen));
                add(citizen, "experience", 1);
                citizen.put("justMorphed", false);
                break;
            }
            case "SellCitizen": {
                Map<String, Object> citizen = citizen(num(f[3]));
                Map<String, Object> habitat = habitatOf(num(f[3]));
                if (habitat != null) {
                    recordIncome(habitat, time);
                    citizens(habitat).remove(citizen.get("citizenId"));
                }
                add(user, "cash", n(item(String.valueOf(n(citizen, "itemId"))), "sellingPrice"));
                citizens.remove(citizen);
                break;
            }
            case "CitizenNameChange":
                citizen(num(f[3])).put("name", URLDecoder.decode(f[4], StandardCharsets.UTF_8));
                break;
            // Foliage is not among the cells: it grows where initialFoliages says, unless the board's
            // removed foliages (x,z,itemId,startTime,flags) say otherwise.
            case "FoliageStartRemoval":
                pay(n(item, "cost"), 0);
                removedFoliages.add(new long[] {num(f[3]), num(f[4]), num(f[5]), time, 0x4000});
                break;
            case "FoliageFertilizeRemoval":
                pay(0, n(item, "buildFertilizeCost"));
                removedFoliage(f)[4] |= 2;
                break;
            case "FoliageCompleteRemoval":
                add(user, "experience", n(item, "experience"));
                removedFoliage(f)[4] |= 0x4000;
                break;
            case "AddExpansion": {
                Map<String, Object> expansions = map(board.get("userExpansions"));
                Map<String, Object> price = map(map(login.get("expansionCosts")).get(String.valueOf(expansions.size())));
                if (num(f[4]) != 0 && n(price, "favorCost") > 0) {
                    pay(0, n(price, "favorCost"));
                } else {
                    pay(n(price, "cost"), 0);
                }
                // The permits it needs are used up (BoardManagerBase.addExpansion).
                store(n(constants, "expansionPermitId"), -n(price, "numPermits"));
                Map<String, Object> expansion = new LinkedHashMap<String, Object>();
                expansion.put("expansionId", num(f[3]));
                expansion.put("matureTime", time + n(price, "maturity"));
                expansions.put(f[3], expansion);
                board.put("userExpansions", expansions);
                break;
            }
            case "FertilizeExpansion":
                pay(0, num(f[4]));
                map(map(board.get("userExpansions")).get(f[3])).put("matureTime", time);
                break;
            case "FertilizeAllWithVariableCost":
                for (String point : f[3].split("\\|")) {
                    String[] xz = point.split(":");
                    for (Object other : cells) {
                        Map<String, Object> c = map(other);
                        if (n(c, "x") == num(xz[0]) && n(c, "z") == num(xz[1])) {
                            long grown = n(c, "secondaryItemId") != 0 ? n(c, "secondaryItemId") : n(c, "itemId");
                            pay(0, n(item(String.valueOf(grown)), "completeFp"));
                            c.put("flags", n(c, "flags") | 2);
                        }
                    }
                }
                break;
            case "FertilizeAll":
                pay(0, n(item(String.valueOf(n(constants, "fertilizeAllItemId"))), "favorCost"));
                // Every cell growing something, as Cell.canFertilize picks them, is made ready.
                for (Object other : cells) {
                    Map<String, Object> c = map(other);
                    long grown = n(c, "secondaryItemId") > 0 ? n(c, "secondaryItemId") : n(c, "itemId");
                    if (n(item(String.valueOf(grown)), "maturity") > 0) c.put("flags", n(c, "flags") | 2);
                }
                break;
            case "UnlockSlot":
                pay(0, n(constants, "slotUnlockCost"));
                add(user, "slotsUnlocked", 1);
                break;
            case "UnlockItem":
                pay(0, num(f[4]));
                List<Object> unlocked = list(user.get("unlockedItemIds"));
                unlocked.add(num(f[3]));
                user.put("unlockedItemIds", unlocked);
                break;
            case "WaterCell": {
                // The cell is watered on the neighbor's board (bit 1, as BoardManagerBase.waterCell
                // sets it), and the visitor has one watering less there.
                Map<String, Object> neighbor = map(map(world.get("neighbors")).get(f[6]));
                for (Object other : list(map(neighbor.get("foreignBoard")).get("serializedCells"))) {
                    Map<String, Object> c = map(other);
                    if (n(c, "x") == num(f[3]) && n(c, "z") == num(f[4]) && n(c, "itemId") == num(f[5])) c.put("flags", n(c, "flags") | 1);
                }
                add(map(neighbor.get("foreignProfileInfo")), "water", -1);
                add(user, "cash", n(constants, "waterActionCashBonus"));
                add(user, "experience", n(constants, "waterActionExpBonus"));
                add(user, "karmaAmount", n(constants, "waterActionKarmaBonus"));
                break;
            }
            case "StartQuest":
                questRecord(f[3]).put("status", 1L);
                questRecord(f[3]).put("startTime", time);
                break;
            case "UpdateQuestTask":
                questProgress(f[3]).put(URLDecoder.decode(f[4], StandardCharsets.UTF_8), num(f[5]));
                break;
            case "SkipQuestTask": {
                String taskId = URLDecoder.decode(f[4], StandardCharsets.UTF_8);
                pay(0, num(f[5]));
                questProgress(f[3]).put(taskId, n(map(map(quest(f[3]).get("tasks")).get(taskId)), "value"));
                break;
            }
            case "CompleteQuest": {
                Map<String, Object> quest = quest(f[3]);
                questRecord(f[3]).put("status", 2L);
                add(user, "cash", n(quest, "rewardCash"));
                add(user, "favorAmount", n(quest, "rewardFavorPoints"));
                add(user, "food", n(quest, "rewardFood"));
                add(user, "experience", n(quest, "rewardExperience"));
                if (n(quest, "rewardItemId") > 0) store(n(quest, "rewardItemId"), 1);
                if (n(quest, "rewardUnlockItemId") > 0) {
                    List<Object> unlockedByQuest = list(user.get("unlockedItemIds"));
                    unlockedByQuest.add(n(quest, "rewardUnlockItemId"));
                    user.put("unlockedItemIds", unlockedByQuest);
                }
                break;
            }
            case "FinishExpiredQuest":
                pay(0, num(f[5]));
                if (num(f[4]) != 0 && n(map(quest(f[3]).get("chain")), "rewardItemId") > 0) {
                    store(n(map(quest(f[3]).get("chain")), "rewardItemId"), 1);
                }
                questRecord(f[3]).put("status", 3L);
                break;
            case "RedeemEnsemble": {
                // The parts go and the reward comes; the redeem counts toward the ensemble's
                // mastery as UserInfo.gainMasteryForEnsemble counts it.
                Map<String, Object> ensemble = ensemble(num(f[3]));
                List<Object> parts = list(ensemble.get("items"));
                for (int i = 0; i < parts.size(); i++) {
                    store(((Number)parts.get(i)).longValue(), -((Number)list(ensemble.get("quantities")).get(i)).longValue());
                }
                reward(ensemble, "rewardFp");
                Map<String, Object> masteries = map(login.get("userEnsembleMastery"));
                login.put("userEnsembleMastery", masteries);
                Map<String, Object> mastery = map(masteries.get(f[3]));
                masteries.put(f[3], mastery);
                mastery.put("__class", "UserEnsembleMastery");
                mastery.put("ensembleId", num(f[3]));
                for (Object level : list(ensemble.get("masteries"))) {
                    if (n(map(level), "masteryLevel") == n(mastery, "masteryLevel")) {
                        add(mastery, "masteryProgress", 1);
                        if (n(mastery, "masteryProgress") >= n(map(level), "masteryThreshold")) {
                            add(mastery, "masteryLevel", 1);
                            mastery.put("masteryProgress", 0L);
                            reward(map(level), "rewardFP");
                        }
                        break;
                    }
                }
                break;
            }
            case "AcceptGift":
                for (Object gift : list(map(world.get("news")).get("receivedGifts"))) {
                    if (f[3].equals(map(gift).get("giftId")) && !Boolean.TRUE.equals(map(gift).get("hasAcceptedGift"))) {
                        map(gift).put("hasAcceptedGift", true);
                        store(n(map(gift), "itemId"), 1);
                    }
                }
                break;
            case "SetAvatar":
                user.put("avatar", URLDecoder.decode(f[3], StandardCharsets.UTF_8));
                break;
            case "PerformAction":
                // A player who finished the tutorial does not get it again.
                if ("completeTutorial".equals(f[3])) constants.put("isTutorialDisabled", true);
                break;
            case "MicroTappable":
                for (Object info : list(login.get("microTappableRewardInfo"))) {
                    if (n(map(info), "id") == num(f[3])) {
                        add(user, "cash", n(map(info), "cash"));
                        add(user, "experience", n(map(info), "experience"));
                    }
                }
                break;
            default:
                // Counters, taps and the like change nothing the answers hold.
                break;
        }
    }

    /**
     * Roost to habitat hatches a new citizen; breeding cave to roost (citizen 0) moves the egg;
     * habitat to metamorphosis cave and back take the citizen there and home again.
     */
    private void moveCitizen(Map<String, Object> from, Map<String, Object> to, long citizenItemId, long citizenId, String name, long time) {
        if (citizenId == 0) {
            clear(from);
            from.remove("citizens");
            to.put("secondaryItemId", citizenItemId);
            to.put("startTime", time);
            to.put("flags", 0L);
        } else if (isBuilding(from, 6)) {
            Map<String, Object> citizen = new LinkedHashMap<String, Object>();
            citizen.put("citizenId", citizenId);
            citizen.put("itemId", citizenItemId);
            citizen.put("name", name);
            citizen.put("experience", n(constants, "numberOfFeedingPerLevel"));
            citizens.add(citizen);
            recordIncome(to, time);
            citizens(to).add(citizenId);
            add(user, "experience", n(item(String.valueOf(citizenItemId)), "experience"));
            clear(from);
        } else if (isBuilding(to, 7)) {
            recordIncome(from, time);
            citizens(to).add(citizenId);
            to.put("secondaryItemId", citizenItemId);
            to.put("startTime", time);
            to.put("flags", 0L);
        } else {
            recordIncome(to, time);
            clear(from);
            from.remove("citizens");
            citizen(citizenId).put("justMorphed", true);
        }
    }

    // =========== habitat income (the client's rule: CreatureBoardManager.incomeFromCell) ===========

    private long collectIncome(Map<String, Object> habitat, long nowInMilliseconds) {
        if (n(item(String.valueOf(n(habitat, "itemId"))), "category") != 4) return 0;
        long cash = Math.min(income(habitat, nowInMilliseconds), n(item(String.valueOf(n(habitat, "itemId"))), "income"));
        habitat.put("storedIncome", storedIncome(0, nowInMilliseconds / 1000));
        return cash;
    }

    private void recordIncome(Map<String, Object> habitat, long time) {
        habitat.put("storedIncome", storedIncome(income(habitat, time * 1000), time));
    }

    /**
     * The stored amount plus what the citizens at home have earned since it was stored.
     */
    private long income(Map<String, Object> habitat, long nowInMilliseconds) {
        Map<String, Object> stored = map(habitat.get("storedIncome"));
        double cash = ((Number)stored.getOrDefault("amount", 0L)).doubleValue();
        long since = n(stored, "time");
        if (since != 0) {
            for (Object citizenId : citizens(habitat)) {
                if (!isHome(((Number)citizenId).longValue())) continue;
                Map<String, Object> citizen = citizen(((Number)citizenId).longValue());
                Map<String, Object> kind = item(String.valueOf(n(citizen, "itemId")));
                long schedule = n(map(kind.get("creature")), "incomeScheduleId");
                Map<String, Object> multipliers = map(constants.get(schedule == 2 ? "citizenIncomeLevelMultiplierSpecialSchedule"
                        : schedule == 3 ? "citizenIncomeLevelMultiplierAdditionalSchedule" : "citizenIncomeLevelMultiplierStandardSchedule"));
                Object multiplier = multipliers.get(String.valueOf(level(citizen)));
                double rate = n(kind, "income") * (multiplier != null ? ((Number)multiplier).doubleValue() : level(citizen) / 4.0);
                cash += rate / 3600.0 * (nowInMilliseconds - since * 1000) / 1000.0;
            }
        }
        return (long)Math.floor(cash);
    }

    /**
     * Feedings per level, held at a morphing level until the citizen has morphed
     * (CreatureCitizen.level).
     */
    private long level(Map<String, Object> citizen) {
        long perLevel = n(constants, "numberOfFeedingPerLevel");
        long level = n(citizen, "experience") / perLevel;
        if (n(citizen, "experience") % perLevel == 0 && !Boolean.TRUE.equals(citizen.get("justMorphed"))
                && list(constants.get("morphingLevels")).contains(level - 1)) {
            level--;
        }
        return level;
    }

    private long foodNeeded(Map<String, Object> citizen) {
        Map<String, Object> schedule = map(map(item(String.valueOf(n(citizen, "itemId"))).get("info")).get("foodSchedule"));
        if (schedule.isEmpty()) schedule = map(map(login.get("schedules")).get("foodSchedule"));
        return n(schedule, String.valueOf(level(citizen))) / n(constants, "numberOfFeedingPerLevel");
    }

    /**
     * Not away in a cave: listed in no cell but habitats.
     */
    private boolean isHome(long citizenId) {
        for (Object cell : cells) {
            if (citizens(map(cell)).contains(citizenId) && n(item(String.valueOf(n(map(cell), "itemId"))), "category") != 4) return false;
        }
        return true;
    }

    private Map<String, Object> habitatOf(long citizenId) {
        for (Object cell : cells) {
            if (citizens(map(cell)).contains(citizenId) && n(item(String.valueOf(n(map(cell), "itemId"))), "category") == 4) return map(cell);
        }
        return null;
    }

    // =========== the player's record ===========

    /**
     * Roosts and caves are priced by how many the player has (GameContext.roostCostArray...).
     */
    private long buyCost(Map<String, Object> item, String key) {
        long subcategory = n(item, "subcategory");
        String table = n(item, "category") != 3 ? null : subcategory == 6 ? "roostCostArray" : subcategory == 5 ? "breedingCaveCostArray"
                : subcategory == 7 ? "metaMorphosisCaveCostArray" : null;
        if (table == null) return n(item, key);
        int owned = 0;
        for (Object cell : cells) {
            if (isBuilding(map(cell), subcategory)) owned++;
        }
        return n(map(map(login.get(table)).get(String.valueOf(owned + 1))), key);
    }

    private boolean canPay(long cash, long favor, Map<String, Object> answer) {
        if (favor > n(user, "favorAmount")) {
            answer.put("dialog", named("dialogInsufficientFP"));
            return false;
        }
        if (cash > n(user, "cash")) {
            answer.put("dialog", named("dialogInsufficientCash"));
            return false;
        }
        return true;
    }

    /**
     * The client has checked the balance already; the server follows it.
     */
    private void pay(long cash, long favor) {
        add(user, "cash", -cash);
        add(user, "favorAmount", -favor);
    }

    private void store(long itemId, long count) {
        String key = String.valueOf(itemId);
        Map<String, Object> stored = map(storedItems.get(key));
        long left = n(stored, "count") + count;
        if (left <= 0) {
            storedItems.remove(key);
        } else {
            stored.put("__class", "UserItem");
            stored.put("itemId", itemId);
            stored.put("count", left);
            storedItems.put(key, stored);
        }
    }

    private long levelSchedule(Map<String, Object> schedule) {
        long level = 1;
        for (Object experience : list(login.get("levelSchedule"))) {
            if (n(user, "experience") < ((Number)experience).longValue()) break;
            level++;
        }
        long value = 0;
        for (long l = 1; l <= level; l++) {
            if (schedule.containsKey(String.valueOf(l))) value = n(schedule, String.valueOf(l));
        }
        return value;
    }

    private Map<String, Object> quest(String questId) {
        return map(map(login.get("quests")).get(questId));
    }

    /**
     * The player's record of a quest (UserInfo.questRecords): status, startTime and progress.
     */
    private Map<String, Object> questRecord(String questId) {
        Map<String, Object> records = map(user.get("questRecords"));
        user.put("questRecords", records);
        Map<String, Object> record = map(records.get(questId));
        records.put(questId, record);
        return record;
    }

    private Map<String, Object> questProgress(String questId) {
        Map<String, Object> progress = map(questRecord(questId).get("progress"));
        questRecord(questId).put("progress", progress);
        return progress;
    }

    // =========== board ===========

    private Map<String, Object> boardAnswer(Map<String, Object> board) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>(board);
        answer.put("serializedCells", Json.write(list(board.get("serializedCells"))));
        answer.put("serializedCitizens", Json.write(list(board.get("serializedCitizens"))));
        if (board == this.board) {
            StringBuilder removed = new StringBuilder();
            for (long[] foliage : removedFoliages) {
                if (removed.length() > 0) removed.append(';');
                removed.append(foliage[0]).append(',').append(foliage[1]).append(',').append(foliage[2]).append(',')
                        .append(foliage[3]).append(',').append(foliage[4]);
            }
            answer.put("serializedRemovedFoliages", removed.toString());
        }
        return answer;
    }

    private Map<String, Object> cellAt(long x, long z, long itemId) {
        for (Object cell : cells) {
            if (n(map(cell), "x") == x && n(map(cell), "z") == z && n(map(cell), "itemId") == itemId) return map(cell);
        }
        return null;
    }

    /**
     * A new cell as BoardManagerBase.addCell sets it up.
     */
    private Map<String, Object> newCell(long x, long z, Map<String, Object> item, long time) {
        Map<String, Object> cell = new LinkedHashMap<String, Object>();
        cell.put("x", x);
        cell.put("z", z);
        cell.put("itemId", n(item, "id"));
        long flags = 8;
        long startTime = time;
        if (!list(item.get("preparationStages")).isEmpty()) {
            flags |= 0x200;
            startTime = 0;
        } else if (!map(item.get("parts")).isEmpty()) {
            flags |= 0x100;
            startTime = 0;
        } else if (n(item, "buildMaturity") > 0) {
            startTime = time + n(item, "buildMaturity");
        }
        cell.put("startTime", startTime);
        cell.put("flags", flags);
        return cell;
    }

    private long[] removedFoliage(String[] f) {
        for (long[] foliage : removedFoliages) {
            if (foliage[0] == num(f[3]) && foliage[1] == num(f[4]) && foliage[2] == num(f[5])) return foliage;
        }
        return null;
    }

    private static void clear(Map<String, Object> cell) {
        cell.put("secondaryItemId", 0L);
        cell.put("startTime", 0L);
        cell.put("state", 0L);
        cell.put("flags", 0L);
    }

    private List<Object> citizens(Map<String, Object> cell) {
        List<Object> list = list(cell.get("citizens"));
        cell.put("citizens", list);
        return list;
    }

    private Map<String, Object> ensemble(long ensembleId) {
        for (Object ensemble : list(login.get("ensembles"))) {
            if (n(map(ensemble), "id") == ensembleId) return map(ensemble);
        }
        return map(null);
    }

    /**
     * Pays a reward: rewardCash, the gems under gemsKey, rewardExperience and rewardItemId into
     * storage.
     */
    private void reward(Map<String, Object> reward, String gemsKey) {
        add(user, "cash", n(reward, "rewardCash"));
        add(user, "favorAmount", n(reward, gemsKey));
        add(user, "experience", n(reward, "rewardExperience"));
        if (n(reward, "rewardItemId") > 0) store(n(reward, "rewardItemId"), 1);
    }

    private Map<String, Object> citizen(long citizenId) {
        for (Object citizen : citizens) {
            if (n(map(citizen), "citizenId") == citizenId) return map(citizen);
        }
        return null;
    }

    private boolean isBuilding(Map<String, Object> cell, long subcategory) {
        Map<String, Object> item = item(String.valueOf(n(cell, "itemId")));
        return n(item, "category") == 3 && n(item, "subcategory") == subcategory;
    }

    private static void shiftTimes(List<Object> cells, long start) {
        for (Object cell : cells) {
            Map<String, Object> c = map(cell);
            if (n(c, "startTime") != 0) c.put("startTime", n(c, "startTime") + start);
            Map<String, Object> stored = map(c.get("storedIncome"));
            if (n(stored, "time") != 0) stored.put("time", n(stored, "time") + start);
        }
    }

    private static Map<String, Object> storedIncome(long amount, long time) {
        Map<String, Object> stored = new LinkedHashMap<String, Object>();
        stored.put("amount", amount);
        stored.put("time", time);
        return stored;
    }

    // =========== plain helpers ===========

    private Map<String, Object> item(String itemId) {
        return map(items.get(itemId));
    }

    private static Map<String, Object> named(String dialogName) {
        Map<String, Object> dialog = new LinkedHashMap<String, Object>();
        dialog.put("name", dialogName);
        return dialog;
    }

    private static Map<String, Object> removeWhere(List<Object> list, String key, String value) {
        for (Iterator<Object> it = list.iterator(); it.hasNext(); ) {
            Map<String, Object> element = map(it.next());
            if (String.valueOf(element.get(key)).equals(value)) {
                it.remove();
                return element;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>)value : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>)value : new ArrayList<Object>();
    }

    private static long n(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Number ? ((Number)value).longValue() : value instanceof Boolean ? ((Boolean)value ? 1 : 0) : 0;
    }

    private static void add(Map<String, Object> map, String key, long amount) {
        map.put(key, n(map, key) + amount);
    }

    private static long num(String field) {
        return field.isEmpty() ? 0 : Long.parseLong(field);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
