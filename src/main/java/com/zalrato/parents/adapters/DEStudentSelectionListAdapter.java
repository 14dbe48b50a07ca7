/*
 * Shows a list of students as rows, each with a name button and a photo, and reports a tapped
 * student through a callback. The list comes from a DEStudentList set with setStudentList. getView
 * binds the name and, on first display, starts a remote thumbnail fetch while showing a
 * gender-based default avatar. A fetched image is put back with setStudentImage, which finds the
 * student by id and refreshes the list.
 */
package com.zalrato.parents.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.views.DEImageComponentNEW;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEStudent;
import com.zalrato.parents.models.DEStudentList;

public class DEStudentSelectionListAdapter
    extends BaseAdapter
{
    /**
     * Implemented by the screen that hosts the list; it receives the student whose button was
     * tapped.
     */
    public static interface StudentSelectionCallback
    {
        void onStudentSelected( DEStudent student );
    }

    private final Context context;
    private DEStudentList studentList;
    /**
     * May be null, in which case taps are ignored (the click handler checks for it).
     */
    private final StudentSelectionCallback studentSelectionCallback;

    public DEStudentSelectionListAdapter( Context context, StudentSelectionCallback studentSelectionCallback )
    {
        super();
        this.context = context;
        this.studentSelectionCallback = studentSelectionCallback;
        // Starts empty, so the list shows no rows until setStudentList is called.
        this.studentList = new DEStudentList();
    }

    @Override
    public int getCount()
    {
        return this.studentList.getList().size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.studentList.getList().get( position );
    }

    @Override
    public long getItemId( int position )
    {
        DEStudent student = (DEStudent) this.getItem(position);
        // The student id doubles as the row id, which hasStableIds relies on staying the same for
        // a given student.
        return student.getIdStudent().intValue();
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        View view = convertView;

        if( view == null )
        {
            LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            view = layoutInflater.inflate( R.layout.row_student_selection, parent, false );

        }

        //Obtém o estudante
        final DEStudent student = (DEStudent) this.getItem( position );

        Button buttonName = (Button) view.findViewById( R.id.buttonName );
        // The tag is refreshed on every bind, so the click handler reads the student now shown in
        // this recycled row rather than the one it was first built for.
        buttonName.setTag( student );
        buttonName.setText( student.getName() );
        buttonName.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( final View v )
            {
                //Obtém o estudante selecionado
                final DEStudent studentSelected = (DEStudent) v.getTag();

                //Notifica o listener
                if( DEStudentSelectionListAdapter.this.studentSelectionCallback != null )
                {
                    DEStudentSelectionListAdapter.this.studentSelectionCallback.onStudentSelected( studentSelected );
                }
            }
        } );

        final DEImageComponentNEW componentImage = (DEImageComponentNEW) view.findViewById( R.id.imageStudent );
        try
        {
            DEImage image = student.getImage();
            // This cast requires the adapter's context to be an Activity; if it isn't, the
            // exception is caught and reported below.
            Activity activity = (Activity) this.context;

            // Service
            if ((image.getServiceStatus() == DEServiceStatus.UNKNOWN) && (!student.getThumbnailURL().isEmpty()))
            {
                DEServiceCallerURLImageGet serviceCaller = new DEServiceCallerURLImageGet(activity, image, student.getThumbnailURL());
                image.setServiceStatus(DEServiceStatus.EXCECUTING);
                serviceCaller.doExecute();
            }

            // Until a bitmap exists, a default avatar is chosen by isMale, so the row never shows
            // an empty picture.
            if (!image.hasBitmap())
            {
                // Default

                if (student.isMale())
                    image.setBitmapImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_menino));
                else
                    image.setBitmapImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_menina));

                // If a fetch is running, the status stays EXCECUTING so the default avatar isn't
                // taken as the final result.
                if (image.getServiceStatus() != DEServiceStatus.EXCECUTING)
                    image.setServiceStatus(DEServiceStatus.COMPLETED);
            }

            componentImage.setImage(image);
        }
        catch( Exception e )
        {
            //Reporta o bug
            new DEBug( this.getClass().getSimpleName(), "getView", e ).doReportBug();
        }

        return view;
    }


    /**
     * Atualiza o valor do campo [studentList]
     *
     * @param studentList  um valor conduzido para atualizar o campo [studentList]
     */
    public final void setStudentList( DEStudentList studentList )
    {
        //Atualiza o campo
        this.studentList = studentList;

        //Notifica a atualização
        this.notifyDataSetChanged();
    }


    /**
     * Obtém o valor do campo [studentList]
     *
     * @return  Retorna o valor do campo [studentList]
     */
    public final DEStudentList getStudentList()
    {
        return this.studentList;
    }


    /**
     * Atualiza a imagem de um aluno na lista
     *
     * @param idStudent Id do aluno
     * @param image DEImage, contendo a imagem
     * @throws Exception Throws
     */
    public final void setStudentImage(Integer idStudent, DEImage image) throws Exception
    {
        // Linear search by id using equals; only the first match is updated. If no student
        // matches, nothing changes and the list is not refreshed.
        for (DEStudent stud : this.studentList.getList())
        {
            if (stud.getIdStudent().equals(idStudent))
            {
                stud.setImage(image);
                notifyDataSetChanged();
                break;
            }
        }
    }
}
