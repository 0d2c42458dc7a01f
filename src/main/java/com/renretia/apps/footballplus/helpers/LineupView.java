/*
 * Measures itself as header, pitch and table stacked in that order. The caller gives the pitch and
 * table heights, and the header height comes from whether the line-up has a venue or spectators.
 * The constructor resolves sizes, colours, texts and cached team logos, then computes every
 * starter's position once into _players. onDraw only paints: header, pitch stripes and lines,
 * players with names and event marks, then the substitute and coach table. Events are matched to a
 * person by player id, or by name when either id is empty.
 */
package com.renretia.apps.footballplus.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.models.Lineup;
import com.renretia.apps.footballplus.models.LineupItem;
import com.renretia.apps.footballplus.models.LiveMatchInfoExtra;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a line-up: an optional strip with venue and spectators, the pitch with both elevens placed
 * by their formations (home in the top half, away in the bottom half) and their events, then a
 * table with the substitutes and coaches of both teams. The sizes follow LiveItemBinder's.
 */
public class LineupView extends View
{
    private static final int COLOR_GRASS_DARK = Color.rgb(46, 125, 50);
    private static final int COLOR_GRASS_LIGHT = Color.rgb(56, 142, 60);
    private static final int COLOR_HOME = Color.rgb(198, 40, 40);
    /**
     * The home keeper's shirt is the only one drawn with a dark number; every other shirt gets a
     * white one.
     */
    private static final int COLOR_HOME_KEEPER = Color.rgb(255, 193, 7);
    private static final int COLOR_AWAY = Color.rgb(21, 101, 192);
    private static final int COLOR_AWAY_KEEPER = Color.rgb(33, 33, 33);
    /**
     * COLOR_RED_CARD is also the ring of an own-goal ball and the colour of the going-off arrow.
     */
    private static final int COLOR_YELLOW_CARD = Color.rgb(255, 235, 59);
    private static final int COLOR_RED_CARD = Color.rgb(229, 57, 53);
    private static final int COLOR_SUB_ON = Color.rgb(67, 160, 71);
    private static final int COLOR_TEXT = Color.rgb(33, 33, 33);
    private static final int COLOR_TEXT_LIGHT = Color.rgb(117, 117, 117);

    private final Context _context;
    private final int _width;
    /**
     * The pitch and table heights are used as given. Table rows are laid out one after another
     * without checking _tableHeight, so rows that do not fit are drawn past the measured height.
     */
    private final int _fieldHeight;
    private final int _tableHeight;
    /**
     * _headerHeight is 0 when there is neither venue nor spectators. That makes drawHeader do
     * nothing and moves the pitch and table up to the view's top.
     */
    private final int _headerHeight;
    private final Lineup _lineup;
    /**
     * Never null, because the constructor puts an empty list in place of a null one.
     */
    private final List<LiveMatchInfoExtra> _events;
    private final String _teamNameHome;
    private final String _teamNameAway;

    private final int _elementPadding;
    private final int _pagePadding;
    private final int _logoSize;
    private final int _rowHeight;

    private final int _colorPrimary;
    private final int _colorAccent;
    private final int _colorLightPrimary;

    private final String _textSubstitute;
    private final String _textCoach;
    private final String _textSpectators;

    private final Bitmap _logoHome;
    private final Bitmap _logoAway;

    /**
     * The three paints are shared by every draw helper. Each helper sets the style, colour, size,
     * typeface and alignment it needs before drawing, because the previous helper leaves its own
     * settings behind.
     */
    private final Paint _fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _text = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * One starter with its computed centre. keeper only selects the shirt colour.
     */
    private static class Player
    {
        LineupItem item;
        boolean home;
        boolean keeper;
        float x;
        float y;
    }

    /**
     * placePlayers fills this once from the constructor, and onDraw and getColumnWidth read it. It
     * is not cleared or refilled afterwards, so a changed line-up needs a new view.
     */
    private final List<Player> _players = new ArrayList<Player>();

    public LineupView(Context context, int width, int fieldHeight, int tableHeight, Lineup lineup, List<LiveMatchInfoExtra> liveMatchInfoExtras,
                      String teamNameHome, String teamNameAway)
    {
        super(context);

        _context = context;
        _width = width;
        _fieldHeight = fieldHeight;
        _tableHeight = tableHeight;
        _lineup = lineup;
        _events = liveMatchInfoExtras != null ? liveMatchInfoExtras : new ArrayList<LiveMatchInfoExtra>();
        _teamNameHome = teamNameHome != null ? teamNameHome : "";
        _teamNameAway = teamNameAway != null ? teamNameAway : "";

        // getDimensionPixelOffset truncates the size, while getDimensionPixelSize rounds it and
        // gives at least 1 px for a non-zero size.
        _elementPadding = context.getResources().getDimensionPixelOffset(R.dimen.elementPadding);
        _pagePadding = context.getResources().getDimensionPixelSize(R.dimen.pagePadding);
        // The row height below uses integer division before scaling. With width 1080 and
        // elementPadding 16, (1080 - 32) / 11 is 95, and 95 * 0.8 gives a _rowHeight of 76.
        _logoSize = context.getResources().getDimensionPixelSize(R.dimen.teamLogoSizeMiddle);
        // Same row size as LiveItemBinder uses to reserve the table's height.
        _rowHeight = (int)((width - _elementPadding * 2) / 11 * 0.8f);

        _colorPrimary = context.getResources().getColor(R.color.primary);
        _colorAccent = context.getResources().getColor(R.color.accent);
        _colorLightPrimary = context.getResources().getColor(R.color.lightPrimary);

        _textSubstitute = context.getResources().getText(R.string.txtLineupTypeSUBST).toString();
        _textCoach = context.getResources().getText(R.string.txtLineupTypeCOACH).toString();
        _textSpectators = context.getResources().getText(R.string.txtLineupSpectators).toString();

        // Both getters must return non-null strings, because equals is called on them. With a logo
        // size of 48 and padding of 16, the header becomes 48 + 48 = 96 px.
        if (!lineup.getSpectators().equals("") || !lineup.getVenueName().equals(""))
            _headerHeight = _logoSize + _elementPadding * 3;
        else
            _headerHeight = 0;

        // Logos are only read from the app's file cache here and nothing is downloaded. A team
        // whose logo file is missing is drawn without a logo.
        boolean showLogos = Globals.NEW_SETTINGS.showTeamLogo();
        _logoHome = showLogos ? loadCachedLogo(lineup.getTeamHome().getTeamLogoGuid()) : null;
        _logoAway = showLogos ? loadCachedLogo(lineup.getTeamAway().getTeamLogoGuid()) : null;

        placePlayers();
    }

    private Bitmap loadCachedLogo(String logoGuid)
    {
        try
        {
            // A null or blank guid returns before any file name is built. The guid is trimmed, so
            // surrounding blanks do not change the name.
            if (logoGuid == null || logoGuid.trim().length() == 0)
                return null;

            File file = _context.getApplicationContext().getFileStreamPath(Team.getTeamLogoFileName(logoGuid.trim()));
            if (!file.exists())
                return null;

            // decodeFile returns null for a file it cannot decode. drawTeamTable then skips that
            // logo just like a missing one.
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        catch (Exception ex)
        {
            Globals.log(ex);
            return null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // resolveSize lets an exact or at-most spec from the parent cap the requested sizes. With
        // header 96, pitch 900 and table 1200, the requested height is 2196.
        setMeasuredDimension(resolveSize(_width, widthMeasureSpec), resolveSize(_headerHeight + _fieldHeight + _tableHeight, heightMeasureSpec));
    }

    //--------------------------
    // Placing
    //--------------------------

    private float fieldMargin()
    {
        // The margin, player radius and name size scale with _width alone. At width 1080 they are
        // 54, 40 and about 31.8.
        return _width * 0.05f;
    }

    private float playerRadius()
    {
        return _width / 27f;
    }

    private float nameTextSize()
    {
        return _width / 34f;
    }

    /**
     * "4-2-3-1" gives {4, 2, 3, 1}; null when the text holds no number.
     */
    private static int[] parseFormation(String formation)
    {
        List<Integer> numbers = new ArrayList<Integer>();
        String digits = "";
        String text = formation == null ? "" : formation;
        for (int i = 0; i <= text.length(); i++)
        {
            // The loop runs one step past the end with a '-' sentinel, so a trailing number is
            // still flushed. Any non-digit separates numbers: "3 5 2" gives {3, 5, 2}. Minus signs
            // are ignored, so no result is negative, but "0" does give 0.
            char c = i < text.length() ? text.charAt(i) : '-';
            if (Character.isDigit(c))
                digits += c;
            else if (digits.length() > 0)
            {
                numbers.add(Integer.parseInt(digits));
                digits = "";
            }
        }

        // Null rather than an empty array tells getRows to fall back to the position groups.
        if (numbers.size() == 0)
            return null;

        int[] result = new int[numbers.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = numbers.get(i);
        return result;
    }

    /**
     * The outfield rows from the goal outwards: split by the formation when its numbers add up to
     * the players listed, else one row each for defenders, midfielders and forwarders.
     */
    private static List<List<LineupItem>> getRows(Lineup.LineupTeam team, String formation)
    {
        // The groups keep the order defenders, midfielders, forwarders. The starters list is used
        // only when all three are null or empty.
        List<List<LineupItem>> groups = new ArrayList<List<LineupItem>>();
        if (team.getDefenders() != null && team.getDefenders().size() > 0)
            groups.add(team.getDefenders());
        if (team.getMidfielders() != null && team.getMidfielders().size() > 0)
            groups.add(team.getMidfielders());
        if (team.getForwarders() != null && team.getForwarders().size() > 0)
            groups.add(team.getForwarders());
        if (groups.size() == 0 && team.getStarters() != null && team.getStarters().size() > 0)
            groups.add(team.getStarters());

        // outfield joins the groups in the same order, so a formation split assigns rows by list
        // position, not by listed role. For example, 4 defenders, 3 midfielders and 3 forwarders
        // with "4-2-3-1" give rows of D1–D4, then M1–M2, then M3 with F1–F2, then F3.
        List<LineupItem> outfield = new ArrayList<LineupItem>();
        for (List<LineupItem> group : groups)
            outfield.addAll(group);

        int[] numbers = parseFormation(formation);
        if (numbers != null)
        {
            int sum = 0;
            boolean valid = true;
            for (int number : numbers)
            {
                sum += number;
                // A zero anywhere makes the formation invalid, so "4-0-6" falls back to the groups
                // even though it sums to 10.
                if (number <= 0)
                    valid = false;
            }

            // A formation whose numbers do not add up to the outfield count falls back to the
            // groups. For example, "4-4-2" with 9 outfield players listed is not used.
            if (valid && sum == outfield.size())
            {
                List<List<LineupItem>> rows = new ArrayList<List<LineupItem>>();
                int start = 0;
                for (int number : numbers)
                {
                    // subList returns views into outfield. They stay valid because outfield is not
                    // changed after this point.
                    rows.add(outfield.subList(start, start + number));
                    start += number;
                }
                return rows;
            }
        }

        // Without a usable formation, the rows are the group lists themselves, one per non-empty
        // position group.
        return groups;
    }

    private void placePlayers()
    {
        // All positions are view coordinates. The pitch starts below the header and is inset by
        // the margin on every side.
        float margin = fieldMargin();
        float top = _headerHeight + margin;
        float bottom = _headerHeight + _fieldHeight - margin;
        float left = margin;
        float pitchWidth = _width - margin * 2;
        float mid = (top + bottom) / 2f;
        float r = playerRadius();

        // The keeper sits one radius plus 2% of the pitch length inside the top goal line. Each
        // away position is the home one mirrored about mid, using top + bottom - y.
        float keeperY = top + r + (bottom - top) * 0.02f;
        // The rows nearest the middle keep their names clear of the halfway line.
        float limitY = mid - r - nameTextSize() * 1.4f;

        for (int side = 0; side < 2; side++)
        {
            boolean home = side == 0;
            Lineup.LineupTeam team = home ? _lineup.getTeamHome() : _lineup.getTeamAway();
            List<List<LineupItem>> rows = getRows(team, home ? _lineup.getFormationHome() : _lineup.getFormationAway());

            // A missing keeper is simply not placed. The outfield rows still start from keeperY.
            if (team.getGoalKeeper() != null)
                addPlayer(team.getGoalKeeper(), home, true, _width / 2f, home ? keeperY : top + bottom - keeperY);

            for (int i = 0; i < rows.size(); i++)
            {
                // Rows are spread evenly from just past the keeper to limitY, and the last row
                // lands on limitY. With keeperY 100, limitY 400 and three rows, the rows sit at y
                // 200, 300 and 400.
                float y = keeperY + (i + 1) * (limitY - keeperY) / rows.size();
                List<LineupItem> row = rows.get(i);
                for (int j = 0; j < row.size(); j++)
                {
                    // Each row splits the pitch width into equal columns with a player at each
                    // column's centre. With left 54, a width of 972 and four players, x is 175.5,
                    // 418.5, 661.5 and 904.5.
                    float x = left + pitchWidth * (j + 0.5f) / row.size();
                    addPlayer(row.get(j), home, false, x, home ? y : top + bottom - y);
                }
            }
        }
    }

    private void addPlayer(LineupItem item, boolean home, boolean keeper, float x, float y)
    {
        Player player = new Player();
        player.item = item;
        player.home = home;
        player.keeper = keeper;
        player.x = x;
        player.y = y;
        _players.add(player);
    }

    //--------------------------
    // Events
    //--------------------------

    private List<LiveMatchInfoExtra> getEventsOf(LineupItem person, boolean home)
    {
        // A null person gets an empty list, so callers can pass the result straight to
        // drawEventMarks.
        List<LiveMatchInfoExtra> result = new ArrayList<LiveMatchInfoExtra>();
        if (person == null)
            return result;

        // The side code is "1" for home and "2" for away, matching what getEventBelongTo returns.
        String side = home ? "1" : "2";
        for (LiveMatchInfoExtra event : _events)
        {
            if (event == null)
                continue;

            boolean samePerson;
            // Player ids are compared when both the event and the person have one. Otherwise the
            // trimmed names are compared ignoring case, and a person with a blank name matches
            // nothing.
            if (!event.getIdPlayer().equals("") && !person.getIdPlayer().equals(""))
                samePerson = event.getIdPlayer().equals(person.getIdPlayer());
            else
                samePerson = !person.getPersonName().trim().equals("") && event.getPlayerName().trim().equalsIgnoreCase(person.getPersonName().trim());

            // An own goal may be booked to the side it counts for.
            if (samePerson && (event.getEventBelongTo().equals(side) || event.getIdEventType().equals("10")))
                result.add(event);
        }
        return result;
    }

    private static boolean isGoal(String idEventType)
    {
        if (idEventType.equals(""))
            return false;

        // Any non-empty type outside this list counts as a goal, so an unlisted code is drawn as a
        // ball. The list holds types 9 and 11 and the card and substitution types. drawEventMarks
        // checks type "10" before calling this.
        return !(idEventType.equals("9") || idEventType.equals("11") || idEventType.equals("14") || idEventType.equals("15")
                || idEventType.equals("16") || idEventType.equals("20") || idEventType.equals("32"));
    }

    /**
     * Draws the player's goals to the right of (x, y), the card to the left and a substitution
     * arrow with its minute below right; size is the radius of the mark's owner.
     */
    private void drawEventMarks(Canvas canvas, List<LiveMatchInfoExtra> events, float x, float y, float size, boolean onField)
    {
        // The loop only tallies the events. The else-if chain puts each event into one bucket, and
        // with several events of one substitution type the last minute in list order is kept.
        int goals = 0;
        int ownGoals = 0;
        boolean yellow = false;
        boolean secondYellow = false;
        boolean red = false;
        String minuteOff = null;
        String minuteOn = null;

        for (LiveMatchInfoExtra event : events)
        {
            String type = event.getIdEventType();
            if (type.equals("10"))
                ownGoals++;
            else if (isGoal(type))
                goals++;
            else if (type.equals("14"))
                yellow = true;
            else if (type.equals("15"))
                secondYellow = true;
            else if (type.equals("16"))
                red = true;
            else if (type.equals("20"))
                minuteOff = event.getMinute();
            else if (type.equals("32"))
                minuteOn = event.getMinute();
        }

        // Goals: small balls to the right, one per goal up to three, else one ball and e.g. "x4".
        // An own goal's ball has a red ring.
        float ballR = size * 0.32f;
        float bx = x + size + ballR * 0.8f;
        float by = onField ? y - size * 0.6f : y;
        int balls = goals + ownGoals;
        // Own-goal balls come after the normal ones, ringed when i >= goals. Two goals and one own
        // goal give three balls with the third ringed. Above three, the single ball is ringed only
        // when every goal is an own goal: four goals and one own goal give a plain ball and "x5".
        int drawnBalls = balls > 3 ? 1 : balls;
        for (int i = 0; i < drawnBalls; i++)
        {
            drawBall(canvas, bx + i * ballR * 2.2f, by, ballR, balls > 3 ? goals == 0 : i >= goals);
        }
        // marksEnd tracks the right edge of the goal marks, so the coming-on arrow in the table
        // can start after them.
        float marksEnd = bx + drawnBalls * ballR * 2.2f;
        if (balls > 3)
        {
            _text.setTypeface(Typeface.DEFAULT_BOLD);
            _text.setTextSize(ballR * 1.8f);
            _text.setTextAlign(Paint.Align.LEFT);
            _text.setColor(onField ? Color.WHITE : COLOR_TEXT);
            String count = "x" + balls;
            // The count starts one ball radius left of marksEnd, just past the single ball's right
            // edge.
            canvas.drawText(count, marksEnd - ballR, by + ballR * 0.6f, _text);
            marksEnd += _text.measureText(count);
        }

        // Card: to the left, the most severe one.
        float cardW = size * 0.42f;
        float cardH = size * 0.6f;
        // The card's right edge sits 0.3 card widths left of the owner's circle. On the pitch,
        // cards and balls are raised 0.6 radius above the centre, clear of the number.
        float cx = x - size - cardW * 0.3f - cardW;
        float cy = onField ? y - size * 0.6f - cardH / 2f : y - cardH / 2f;
        if (red)
        {
            drawCard(canvas, cx, cy, cardW, cardH, COLOR_RED_CARD);
        }
        else if (secondYellow)
        {
            // A second yellow is shown as a yellow card offset up and left behind a red one.
            drawCard(canvas, cx - cardW * 0.35f, cy - cardH * 0.15f, cardW, cardH, COLOR_YELLOW_CARD);
            drawCard(canvas, cx, cy, cardW, cardH, COLOR_RED_CARD);
        }
        else if (yellow)
        {
            drawCard(canvas, cx, cy, cardW, cardH, COLOR_YELLOW_CARD);
        }

        // Substitution: a red arrow down for going off, a green one up for coming on.
        String minute = onField ? minuteOff : minuteOn;
        if (minute != null)
        {
            // On the pitch only going off is shown, at the circle's lower right. In the table only
            // coming on is shown, after the goal marks. A substitute's going-off minute therefore
            // never appears in the table.
            float ax = onField ? x + size * 0.95f : marksEnd + size * 0.4f;
            float ay = onField ? y + size * 0.55f : y;
            float as = size * 0.38f;
            Path arrow = new Path();
            if (onField)
            {
                arrow.moveTo(ax - as, ay - as * 0.5f);
                arrow.lineTo(ax + as, ay - as * 0.5f);
                arrow.lineTo(ax, ay + as * 0.8f);
            }
            else
            {
                arrow.moveTo(ax - as, ay + as * 0.5f);
                arrow.lineTo(ax + as, ay + as * 0.5f);
                arrow.lineTo(ax, ay - as * 0.8f);
            }
            arrow.close();
            _fill.setStyle(Paint.Style.FILL);
            _fill.setColor(onField ? COLOR_RED_CARD : COLOR_SUB_ON);
            canvas.drawPath(arrow, _fill);

            // An empty minute still draws the arrow but no text. A null minute skips the whole
            // substitution mark.
            if (!minute.equals(""))
            {
                _text.setTypeface(Typeface.DEFAULT_BOLD);
                _text.setTextSize(size * 0.6f);
                _text.setTextAlign(Paint.Align.LEFT);
                _text.setColor(onField ? Color.WHITE : COLOR_TEXT);
                canvas.drawText(minute + "'", ax + as * 1.2f, ay + size * 0.22f, _text);
            }
        }
    }

    private void drawBall(Canvas canvas, float x, float y, float radius, boolean ownGoal)
    {
        // A white disc, then a dark centre dot, then the outline. The outline colour is the only
        // thing that marks an own goal.
        _fill.setStyle(Paint.Style.FILL);
        _fill.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius, _fill);
        _fill.setColor(COLOR_TEXT);
        canvas.drawCircle(x, y, radius * 0.38f, _fill);
        _line.setStyle(Paint.Style.STROKE);
        _line.setStrokeWidth(Math.max(1f, radius * 0.22f));
        _line.setColor(ownGoal ? COLOR_RED_CARD : COLOR_TEXT);
        canvas.drawCircle(x, y, radius, _line);
    }

    private void drawCard(Canvas canvas, float left, float top, float width, float height, int color)
    {
        // Filled first, then outlined with a translucent black edge, both with corners rounded at
        // 15% of the width.
        _fill.setStyle(Paint.Style.FILL);
        _fill.setColor(color);
        canvas.drawRoundRect(new RectF(left, top, left + width, top + height), width * 0.15f, width * 0.15f, _fill);
        _line.setStyle(Paint.Style.STROKE);
        _line.setStrokeWidth(1f);
        _line.setColor(Color.argb(120, 0, 0, 0));
        canvas.drawRoundRect(new RectF(left, top, left + width, top + height), width * 0.15f, width * 0.15f, _line);
    }

    //--------------------------
    // Drawing
    //--------------------------

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Each layer paints over the previous one, so players cover the pitch lines. The table
        // starts below the pitch, so it never covers it. Any exception stops the rest of the frame
        // and is only logged.
        try
        {
            drawHeader(canvas);
            drawPitch(canvas);
            for (Player player : _players)
                drawPlayer(canvas, player);
            drawTable(canvas);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    /**
     * The venue, and below it the spectators, when the line-up has either.
     */
    private void drawHeader(Canvas canvas)
    {
        if (_headerHeight == 0)
            return;

        _fill.setStyle(Paint.Style.FILL);
        _fill.setColor(Color.WHITE);
        canvas.drawRect(0, 0, _width, _headerHeight, _fill);

        String venue = _lineup.getVenueName();
        String spectators = _lineup.getSpectators().equals("") ? "" : _textSpectators + ": " + _lineup.getSpectators();
        // Each text line is half a logo high, with text at 75% of that. At logo size 48, lines are
        // 24 px and text is 18 px.
        float lineHeight = _logoSize / 2f;
        float textSize = lineHeight * 0.75f;
        float maxWidth = _width - _elementPadding * 2;

        _text.setTextAlign(Paint.Align.CENTER);
        _text.setTextSize(textSize);
        float y = _elementPadding * 1.5f;

        if (!venue.equals(""))
        {
            _text.setTypeface(Typeface.DEFAULT_BOLD);
            _text.setColor(COLOR_TEXT);
            String text = fitText(venue, _text, maxWidth);
            // With no spectators, the venue line moves down half a line so it is centred
            // vertically. The spectator line does the same when there is no venue.
            float lineY = spectators.equals("") ? y + lineHeight * 0.5f : y;
            canvas.drawText(text, _width / 2f, lineY + lineHeight * 0.5f + textSize * 0.35f, _text);
            y += lineHeight;
        }

        if (!spectators.equals(""))
        {
            _text.setTypeface(Typeface.DEFAULT);
            _text.setColor(COLOR_TEXT_LIGHT);
            String text = fitText(spectators, _text, maxWidth);
            float lineY = venue.equals("") ? y + lineHeight * 0.5f : y;
            canvas.drawText(text, _width / 2f, lineY + lineHeight * 0.5f + textSize * 0.35f, _text);
        }
    }

    private void drawPitch(Canvas canvas)
    {
        float fieldTop = _headerHeight;
        float fieldBottom = _headerHeight + _fieldHeight;

        // Grass in alternating stripes.
        int stripes = 12;
        _fill.setStyle(Paint.Style.FILL);
        // The 12 equal stripes cover only the pitch height. The header and the table paint their
        // own white backgrounds.
        for (int i = 0; i < stripes; i++)
        {
            _fill.setColor(i % 2 == 0 ? COLOR_GRASS_DARK : COLOR_GRASS_LIGHT);
            canvas.drawRect(0, fieldTop + _fieldHeight * i / (float) stripes, _width, fieldTop + _fieldHeight * (i + 1) / (float) stripes, _fill);
        }

        float margin = fieldMargin();
        float left = margin;
        float right = _width - margin;
        float top = fieldTop + margin;
        float bottom = fieldBottom - margin;
        float pitchWidth = right - left;
        float pitchLength = bottom - top;
        float centerX = _width / 2f;
        float mid = (top + bottom) / 2f;

        _line.setStyle(Paint.Style.STROKE);
        _line.setColor(Color.argb(220, 255, 255, 255));
        // The stroke is at least 2 px and thickens on wide views, for example 1080 / 250 = 4.32.
        _line.setStrokeWidth(Math.max(2f, _width / 250f));

        canvas.drawRect(left, top, right, bottom, _line);
        canvas.drawLine(left, mid, right, mid, _line);

        // Proportions of a 68 x 105 m pitch.
        float circleRadius = pitchWidth * 0.1346f;
        canvas.drawCircle(centerX, mid, circleRadius, _line);

        float boxWidth = pitchWidth * 0.5926f;
        // The depths follow the length: 16.5 / 105 gives 0.1571 for the box, 5.5 / 105 gives
        // 0.0524 for the goal area and 11 / 105 gives 0.1048 for the spot.
        float boxDepth = pitchLength * 0.1571f;
        float goalAreaWidth = pitchWidth * 0.2691f;
        float goalAreaDepth = pitchLength * 0.0524f;
        float spotDistance = pitchLength * 0.1048f;
        float goalWidth = pitchWidth * 0.1076f;
        // The goal rectangle reaches outward from the goal line, in the -dir direction, into the
        // margin, 45% of the margin deep.
        float goalDepth = margin * 0.45f;

        _fill.setColor(Color.WHITE);
        canvas.drawCircle(centerX, mid, _line.getStrokeWidth() * 1.5f, _fill);

        for (int end = 0; end < 2; end++)
        {
            boolean atTop = end == 0;
            float goalLine = atTop ? top : bottom;
            // dir is +1 at the top end and -1 at the bottom, so one set of offsets draws both
            // ends. In the rectangles below, min and max keep each top above its bottom whichever
            // way dir points.
            float dir = atTop ? 1f : -1f;

            canvas.drawRect(centerX - boxWidth / 2f, Math.min(goalLine, goalLine + dir * boxDepth), centerX + boxWidth / 2f, Math.max(goalLine, goalLine + dir * boxDepth), _line);
            canvas.drawRect(centerX - goalAreaWidth / 2f, Math.min(goalLine, goalLine + dir * goalAreaDepth), centerX + goalAreaWidth / 2f, Math.max(goalLine, goalLine + dir * goalAreaDepth), _line);
            canvas.drawRect(centerX - goalWidth / 2f, Math.min(goalLine, goalLine - dir * goalDepth), centerX + goalWidth / 2f, Math.max(goalLine, goalLine - dir * goalDepth), _line);

            float spotY = goalLine + dir * spotDistance;
            canvas.drawCircle(centerX, spotY, _line.getStrokeWidth() * 1.2f, _fill);

            // The arc of the penalty area: the part of the circle round the spot outside the box.
            float distanceToBoxLine = boxDepth - spotDistance;
            // The arc is drawn only where the circle round the spot reaches past the box line.
            // halfAngle is the angle between the pitch's long axis and the point where the circle
            // crosses that line.
            if (distanceToBoxLine < circleRadius)
            {
                // With a distance of 47.1 and a radius of 130.8, acos(0.36) is about 68.9°. That
                // gives a 137.8° arc centred straight down (90°) at the top end and straight up
                // (270°) at the bottom.
                float halfAngle = (float) Math.toDegrees(Math.acos(distanceToBoxLine / circleRadius));
                RectF oval = new RectF(centerX - circleRadius, spotY - circleRadius, centerX + circleRadius, spotY + circleRadius);
                canvas.drawArc(oval, (atTop ? 90f : 270f) - halfAngle, halfAngle * 2f, false, _line);
            }
        }
    }

    private void drawPlayer(Canvas canvas, Player player)
    {
        float r = playerRadius();
        int shirt = player.home ? (player.keeper ? COLOR_HOME_KEEPER : COLOR_HOME) : (player.keeper ? COLOR_AWAY_KEEPER : COLOR_AWAY);
        // Only the home keeper gets a dark number; every other shirt's number is white.
        int numberColor = (player.home && player.keeper) ? COLOR_TEXT : Color.WHITE;

        _fill.setStyle(Paint.Style.FILL);
        _fill.setColor(shirt);
        canvas.drawCircle(player.x, player.y, r, _fill);
        _line.setStyle(Paint.Style.STROKE);
        _line.setStrokeWidth(Math.max(1.5f, r * 0.08f));
        _line.setColor(Color.WHITE);
        canvas.drawCircle(player.x, player.y, r, _line);

        drawNumber(canvas, player.item.getShirtNumber(), player.x, player.y, r, numberColor);

        // The name below the circle, the last name alone when the full one is too wide.
        float maxWidth = getColumnWidth(player) * 0.96f;
        _text.setTypeface(Typeface.DEFAULT_BOLD);
        _text.setTextSize(nameTextSize());
        _text.setTextAlign(Paint.Align.CENTER);
        String name = player.item.getPersonName().trim();
        // Names are limited to 96% of the player's column; a row of 4 on a 1080 view gives 972 / 4
        // * 0.96 = 233 px. A multi-word name that is too wide is first cut to its last word, and
        // fitText shortens it further if it still does not fit.
        if (_text.measureText(name) > maxWidth && name.contains(" "))
            name = name.substring(name.lastIndexOf(' ') + 1);
        name = fitText(name, _text, maxWidth);

        float nameY = player.y + r + nameTextSize() * 1.05f;
        // A translucent dark copy, offset 1.5 px down and right, is drawn first as a shadow under
        // the white name.
        _text.setColor(Color.argb(150, 0, 0, 0));
        canvas.drawText(name, player.x + 1.5f, nameY + 1.5f, _text);
        _text.setColor(Color.WHITE);
        canvas.drawText(name, player.x, nameY, _text);

        // Events are looked up on every draw by scanning the whole event list for each player.
        drawEventMarks(canvas, getEventsOf(player.item, player.home), player.x, player.y, r, true);
    }

    private float getColumnWidth(Player player)
    {
        // Players of the same side whose y differs by less than half a pixel count as one row. The
        // divisor is at least 1, so a lone keeper gets the full pitch width.
        int inRow = 0;
        for (Player other : _players)
        {
            if (other.home == player.home && Math.abs(other.y - player.y) < 0.5f)
                inRow++;
        }
        return (_width - fieldMargin() * 2) / Math.max(1, inRow);
    }

    private void drawNumber(Canvas canvas, String shirtNumber, float x, float y, float radius, int color)
    {
        // An empty or "0" shirt number is drawn as "-". Numbers of three or more characters use
        // 80% of the size.
        String number = (shirtNumber.equals("") || shirtNumber.equals("0")) ? "-" : shirtNumber;
        _text.setTypeface(Typeface.DEFAULT_BOLD);
        _text.setTextSize(radius * (number.length() > 2 ? 0.8f : 1.0f));
        _text.setTextAlign(Paint.Align.CENTER);
        _text.setColor(color);
        Rect bounds = new Rect();
        _text.getTextBounds(number, 0, number.length(), bounds);
        // Half the glyph bounds' height is added to the centre y, so the digits sit vertically
        // centred on the circle.
        canvas.drawText(number, x, y + bounds.height() / 2f, _text);
    }

    /**
     * Under the pitch: for each team a header with logo, name and formation, then one row per
     * substitute and one for the coach.
     */
    private void drawTable(Canvas canvas)
    {
        float tableTop = _headerHeight + _fieldHeight;

        _fill.setStyle(Paint.Style.FILL);
        _fill.setColor(Color.WHITE);
        canvas.drawRect(0, tableTop, _width, tableTop + _tableHeight, _fill);

        // The home block is drawn first, then the away block. Each starts where the previous one
        // ended plus one page padding.
        float y = tableTop + _pagePadding;
        y = drawTeamTable(canvas, y, true);
        y += _pagePadding;
        drawTeamTable(canvas, y, false);
    }

    private float drawTeamTable(Canvas canvas, float y, boolean home)
    {
        Lineup.LineupTeam team = home ? _lineup.getTeamHome() : _lineup.getTeamAway();
        String teamName = (home ? _teamNameHome : _teamNameAway).toUpperCase();
        String formation = home ? _lineup.getFormationHome() : _lineup.getFormationAway();
        Bitmap logo = home ? _logoHome : _logoAway;

        // Header
        _fill.setStyle(Paint.Style.FILL);
        _fill.setColor(_colorPrimary);
        canvas.drawRect(0, y, _width, y + _logoSize, _fill);

        float x = _pagePadding;
        if (logo != null)
        {
            float inset = _logoSize * 0.1f;
            // The logo goes into a square inset by 10% of _logoSize at the top and bottom. Its
            // left edge stays at x, so the gap on its right is twice the inset.
            canvas.drawBitmap(logo, null, new RectF(x, y + inset, x + _logoSize - inset * 2, y + _logoSize - inset), null);
            x += _logoSize;
        }

        _text.setTextSize(_logoSize * 0.55f);
        _text.setTypeface(Typeface.DEFAULT);
        _text.setTextAlign(Paint.Align.RIGHT);
        _text.setColor(Color.WHITE);
        float formationWidth = 0;
        // The formation is drawn right-aligned first, so its width can be taken out of the name's
        // room. With width 1080, padding 16, a logo (x = 64) and a formation 90 px wide, the name
        // gets 1080 - 16 - 106 - 64 = 894 px.
        if (!formation.equals(""))
        {
            canvas.drawText(formation, _width - _pagePadding, y + _logoSize / 2f + _text.getTextSize() * 0.35f, _text);
            formationWidth = _text.measureText(formation) + _pagePadding;
        }

        _text.setTypeface(Typeface.DEFAULT_BOLD);
        _text.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(fitText(teamName, _text, _width - _pagePadding - formationWidth - x), x, y + _logoSize / 2f + _text.getTextSize() * 0.35f, _text);

        y += _logoSize + _pagePadding;

        // Substitutes
        int shirt = home ? COLOR_HOME : COLOR_AWAY;
        // Null entries among the substitutes are skipped, and each row uses its team's outfield
        // shirt colour.
        for (LineupItem substitute : team.getSubstitutions())
        {
            if (substitute == null)
                continue;

            drawPersonRow(canvas, y, substitute, true, shirt, _textSubstitute, _colorLightPrimary, getEventsOf(substitute, home));
            y += _rowHeight + _pagePadding;
        }

        // Coach
        LineupItem coach = team.getCoach();
        // A coach row appears only for a non-null coach with a non-empty name. It passes null
        // events, so no marks are drawn.
        if (coach != null && !coach.getPersonName().equals(""))
        {
            drawPersonRow(canvas, y, coach, false, 0, _textCoach, _colorAccent, null);
            y += _rowHeight + _pagePadding;
        }

        // The returned y lies below the last row and its padding, and drawTable starts the next
        // team there.
        return y;
    }

    /**
     * One table row: the shirt number in a circle (not for a coach), the name, the events and
     * the role at the right.
     */
    private void drawPersonRow(Canvas canvas, float top, LineupItem person, boolean showNumber, int shirt, String role, int roleColor, List<LiveMatchInfoExtra> events)
    {
        float centerY = top + _rowHeight / 2f;
        // The circle radius is 40% of the row height. x moves past the circle's space even for a
        // coach, so all names start at the same x.
        float radius = _rowHeight * 0.4f;
        float x = _pagePadding;

        if (showNumber)
        {
            _fill.setStyle(Paint.Style.FILL);
            _fill.setColor(shirt);
            canvas.drawCircle(x + radius, centerY, radius, _fill);
            drawNumber(canvas, person.getShirtNumber(), x + radius, centerY, radius, Color.WHITE);
        }
        x += radius * 2 + _pagePadding;

        _text.setTextSize(_rowHeight * 0.36f);
        _text.setTypeface(Typeface.DEFAULT);
        _text.setTextAlign(Paint.Align.RIGHT);
        _text.setColor(roleColor);
        // The role is drawn right-aligned first, so its measured width can be kept free before the
        // name is cut.
        String roleText = role.toUpperCase();
        canvas.drawText(roleText, _width - _pagePadding, centerY + _text.getTextSize() * 0.35f, _text);
        float roleWidth = _text.measureText(roleText) + _pagePadding;

        // Room for the event marks after the name.
        float marksWidth = (events != null && events.size() > 0) ? radius * 6f : 0f;

        _text.setTextSize(_rowHeight * 0.42f);
        _text.setTypeface(Typeface.DEFAULT_BOLD);
        _text.setTextAlign(Paint.Align.LEFT);
        _text.setColor(COLOR_TEXT);
        String name = person.getPersonName().equals("") ? "-" : person.getPersonName();
        // The name's room is the width minus right padding, role, marks space and x. With
        // rowHeight 76 (radius 30.4) and padding 16, x is 16 + 60.8 + 16 = 92.8, and marks take
        // 182.4 when the person has events.
        name = fitText(name, _text, _width - _pagePadding - roleWidth - marksWidth - x);
        canvas.drawText(name, x, centerY + _text.getTextSize() * 0.35f, _text);

        if (events != null && events.size() > 0)
        {
            float markSize = radius * 0.7f;
            // markX leaves a gap of 1.2 mark sizes after the end of the drawn name.
            float markX = x + _text.measureText(name) + markSize * 1.2f;
            // The card mark sits left of its anchor and the goals right of it, so anchor after
            // the card's room.
            drawEventMarks(canvas, events, markX + markSize * 1.2f, centerY, markSize, false);
        }

        _line.setStyle(Paint.Style.STROKE);
        _line.setStrokeWidth(1f);
        _line.setColor(Color.argb(40, 0, 0, 0));
        // A faint divider line sits in the middle of the padding below the row.
        canvas.drawLine(_pagePadding, top + _rowHeight + _pagePadding / 2f, _width - _pagePadding, top + _rowHeight + _pagePadding / 2f, _line);
    }

    /**
     * The text cut to maxWidth with "…" at its end.
     */
    private static String fitText(String text, Paint paint, float maxWidth)
    {
        if (text == null)
            return "";
        // A non-positive width gives an empty string rather than a lone ellipsis, and so does room
        // too small for the ellipsis.
        if (maxWidth <= 0)
            return "";
        if (paint.measureText(text) <= maxWidth)
            return text;

        String ellipsis = "\u2026";
        float room = maxWidth - paint.measureText(ellipsis);
        if (room <= 0)
            return "";

        // breakText counts how many leading characters fit in the room left after the ellipsis.
        // Trailing blanks are trimmed before the ellipsis is added, so "Old Town Stadium" cut
        // after "Old Town " becomes "Old Town…".
        int count = paint.breakText(text, true, room, null);
        return text.substring(0, count).trim() + ellipsis;
    }
}
